/*
 * Carries the fids to stop following, set once at construction.
 */
package com.duowan.bbs.comm;

public class CancelAttentionReq {
    public final int[] fids;

    public CancelAttentionReq(int[] fids) {
        this.fids = fids;
    }
}

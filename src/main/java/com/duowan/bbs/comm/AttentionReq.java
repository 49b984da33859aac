/*
 * Carries the fids to follow, set once at construction.
 */
package com.duowan.bbs.comm;

public class AttentionReq {
    public final int[] fids;

    public AttentionReq(int[] fids) {
        this.fids = fids;
    }
}

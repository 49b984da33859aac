/*
 * Carries a tid and whether to add or remove it as a favourite.
 */
package com.duowan.bbs.comm;

public class FavorThreadReq {
    public final int tid;
    public final boolean favor;

    public FavorThreadReq(int tid, boolean favor) {
        this.tid = tid;
        this.favor = favor;
    }
}

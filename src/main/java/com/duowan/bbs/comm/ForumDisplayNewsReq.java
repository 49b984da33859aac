/*
 * Carries the fid whose news list is requested.
 */
package com.duowan.bbs.comm;

public class ForumDisplayNewsReq {
    public final int fid;

    public ForumDisplayNewsReq(int fid) {
        this.fid = fid;
    }
}

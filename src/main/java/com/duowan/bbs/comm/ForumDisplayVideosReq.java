/*
 * Carries the fid whose video list is requested.
 */
package com.duowan.bbs.comm;

public class ForumDisplayVideosReq {
    public final int fid;

    public ForumDisplayVideosReq(int fid) {
        this.fid = fid;
    }
}

/*
 * Carries the tid, pid and pageIndex of a page of comments on a post.
 */
package com.duowan.bbs.comm;

public class GetCommentReq {
    public final int tid;
    public final int pid;
    public final int pageIndex;

    public GetCommentReq(int tid, int pid, int pageIndex) {
        this.tid = tid;
        this.pid = pid;
        this.pageIndex = pageIndex;
    }
}

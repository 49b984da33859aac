/*
 * Carries the tid and pid of a post to load.
 */
package com.duowan.bbs.comm;

public class GetPostReq {
    public final int tid;
    public final int pid;

    public GetPostReq(int tid, int pid) {
        this.tid = tid;
        this.pid = pid;
    }
}

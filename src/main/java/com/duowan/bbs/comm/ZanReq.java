/*
 * Carries the tid and pid of the post to like.
 */
package com.duowan.bbs.comm;

public class ZanReq {
    public final int tid;
    public final int pid;

    public ZanReq(int tid, int pid) {
        this.tid = tid;
        this.pid = pid;
    }
}

/*
 * Carries the uid whose followed-forum list is requested.
 */
package com.duowan.bbs.comm;

public class GetAttentionListReq {
    public final int uid;

    public GetAttentionListReq(int uid) {
        this.uid = uid;
    }
}

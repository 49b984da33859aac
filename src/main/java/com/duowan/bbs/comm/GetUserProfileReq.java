/*
 * Carries the uid whose profile is requested.
 */
package com.duowan.bbs.comm;

public class GetUserProfileReq {
    public final int uid;

    public GetUserProfileReq(int uid) {
        this.uid = uid;
    }
}

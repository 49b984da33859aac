/*
 * Carries a uid and isSubscribe, which SubscribeUserEvent describes as "on" to follow or "del" to
 * unfollow.
 */
package com.duowan.bbs.comm;

public class SubscribeUserReq {
    public final int uid;
    public final String isSubscribe;

    public SubscribeUserReq(int uid, String isSubscribe) {
        this.uid = uid;
        this.isSubscribe = isSubscribe;
    }
}

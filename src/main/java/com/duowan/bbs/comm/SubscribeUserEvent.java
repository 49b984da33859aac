package com.duowan.bbs.comm;

/**
 * Result of following (isSubscribe "on") or unfollowing ("del") a user; one key answers both.
 */
public class SubscribeUserEvent {
    private static final String SUCCEED = "subscribe_succeed";

    public final SubscribeUserReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public SubscribeUserEvent(SubscribeUserReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public SubscribeUserEvent(SubscribeUserReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

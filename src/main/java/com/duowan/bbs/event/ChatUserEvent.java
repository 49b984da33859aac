/*
 * Outcome of sending a private message, pairing the ChatUserReq with either the server response or
 * the exception thrown.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ChatUserReq;
import com.duowan.bbs.comm.Rsp;

public class ChatUserEvent {
    public static final String SUCCEED = "pm_send_succeed";
    public final ChatUserReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public ChatUserEvent(ChatUserReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ChatUserEvent(ChatUserReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Succeeds only on the key "pm_send_succeed"; any other message key, error keys included,
     * returns false.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

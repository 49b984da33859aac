/*
 * Result of cancelling an attention: the request plus either a generic response or the exception
 * raised. Which constructor was used decides which of rsp and e is set.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.CancelAttentionReq;
import com.duowan.bbs.comm.Rsp;

public class CancelAttentionEvent {
    public static final String SUCCEED = "cancel_attention_succeed";
    public final CancelAttentionReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public CancelAttentionEvent(CancelAttentionReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public CancelAttentionEvent(CancelAttentionReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * A null rsp, or one without a Message, counts as failure even when e is null too.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

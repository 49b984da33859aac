/*
 * Result of an attention request, holding the request and either its AttentionVar response or the
 * exception that ended it. Each constructor nulls the field it doesn't take.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.AttentionReq;
import com.duowan.bbs.comm.AttentionVar;
import com.duowan.bbs.comm.Rsp;

public class AttentionEvent {
    private static final String SUCCEED = "attention_succeed";
    public final AttentionReq req;
    public final Rsp<AttentionVar> rsp;
    public final Exception e;

    public AttentionEvent(AttentionReq req, Rsp<AttentionVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public AttentionEvent(AttentionReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * True only when a response arrived with the message key "attention_succeed"; the Variables
     * payload is not checked.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

/*
 * Reports a new-thread publish result with its request; success is judged from the server's
 * message code, not from the returned variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.PublishThreadVar;
import com.duowan.bbs.comm.Rsp;

public class PublishThreadEvent {
    /**
     * Message code the server must return for the publish to count as succeeded.
     */
    private static final String SUCCEED = "post_newthread_succeed";
    public final PublishThreadReq req;
    public final Rsp<PublishThreadVar> rsp;
    public final Exception e;
    public PublishThreadEvent(PublishThreadReq req, Rsp<PublishThreadVar> rsp) {
        this.req = req; this.rsp = rsp; this.e = null;
    }
    public PublishThreadEvent(PublishThreadReq req, Exception e) {
        this.req = req; this.rsp = null; this.e = e;
    }
    /**
     * Fails when rsp or its Message is null; calling equals on the constant keeps a null
     * messageval from throwing.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

/*
 * Reports the result of a zan request with its request, separating success from a repeated attempt
 * by the server's message code.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ZanReq;

public class ZanEvent {
    private static final String SUCCEED = "recommend_succed";
    /**
     * Both this code and the next are treated as duplicates by isDuplicate.
     */
    private static final String DUPLICATE = "recommend_duplicate";
    private static final String POST_DUPLICATE = "recommend_post_duplicate";

    public final ZanReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;
    public ZanEvent(ZanReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req; this.rsp = rsp; this.e = null;
    }
    public ZanEvent(ZanReq req, Exception e) {
        this.req = req; this.rsp = null; this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
    
    /**
     * Never true together with isSuccess, since a messageval matches at most one constant; both
     * are false for error events or unknown codes.
     */
    public boolean isDuplicate() {
        return rsp != null && rsp.Message != null && (DUPLICATE.equals(rsp.Message.messageval) || POST_DUPLICATE.equals(rsp.Message.messageval));
    }
}

/*
 * Reports a profile request's result, keeping the request next to either the response or the
 * exception; each constructor sets the other field to null.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserProfileReq;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.Rsp;

public class GetUserProfileEvent {
    public final GetUserProfileReq req;
    public final Rsp<GetUserProfileVar> rsp;
    public final Exception e;
    public GetUserProfileEvent(GetUserProfileReq req, Rsp<GetUserProfileVar> rsp) {
        this.req = req; this.rsp = rsp; this.e = null;
    }
    public GetUserProfileEvent(GetUserProfileReq req, Exception e) {
        this.req = req; this.rsp = null; this.e = e;
    }
    /**
     * Success requires the space section inside Variables, so a response with Variables but no
     * space fails.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.space != null;
    }
}

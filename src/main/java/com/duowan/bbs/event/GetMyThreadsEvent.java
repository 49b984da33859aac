/*
 * Carries the outcome of a user-threads request: the request plus either the response or the
 * exception raised while fetching it.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserThreadsReq;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.Rsp;

public class GetMyThreadsEvent {
    public final GetUserThreadsReq req;
    public final Rsp<GetUserThreadsVar> rsp;
    public final Exception e;
    public GetMyThreadsEvent(GetUserThreadsReq req, Rsp<GetUserThreadsVar> rsp) {
        this.req = req; this.rsp = rsp; this.e = null;
    }
    public GetMyThreadsEvent(GetUserThreadsReq req, Exception e) {
        this.req = req; this.rsp = null; this.e = e;
    }
    /**
     * True only when a data payload is present; an error event always fails here because its rsp
     * is null.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.data != null;
    }
}

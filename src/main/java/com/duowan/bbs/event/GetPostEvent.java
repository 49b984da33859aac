/*
 * Pairs a post request with either its response or the thrown exception, so a listener can tell
 * which request finished.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.Rsp;

public class GetPostEvent {
    public final GetPostReq req;
    public final Rsp<GetPostVar> rsp;
    public final Exception e;
    public GetPostEvent(GetPostReq req, Rsp<GetPostVar> rsp) {
        this.req = req; this.rsp = rsp; this.e = null;
    }
    public GetPostEvent(GetPostReq req, Exception e) {
        this.req = req; this.rsp = null; this.e = e;
    }
    /**
     * Any server Message counts as failure even when Variables came back; an error event fails
     * because rsp is null.
     */
    public boolean isSuccess() {
        if (rsp != null && rsp.Variables != null && rsp.Message == null) return true;
        return false;
    }
}

/*
 * Result of a forum news listing request, holding the ForumDisplayNewsReq and either the typed
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayNewsReq;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayNewsEvent {
    public final ForumDisplayNewsReq req;
    public final Rsp<ForumDisplayNewsVar> rsp;
    public final Exception e;

    public ForumDisplayNewsEvent(ForumDisplayNewsReq req, Rsp<ForumDisplayNewsVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ForumDisplayNewsEvent(ForumDisplayNewsReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success requires only a non-null Variables payload; its contents and any message key go
     * unchecked.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

/*
 * Result of a forum video listing request, carrying the ForumDisplayVideosReq and either the
 * ForumDisplayVideosVar response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayVideosReq;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayVideosEvent {
    public final ForumDisplayVideosReq req;
    public final Rsp<ForumDisplayVideosVar> rsp;
    public final Exception e;

    public ForumDisplayVideosEvent(ForumDisplayVideosReq req, Rsp<ForumDisplayVideosVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ForumDisplayVideosEvent(ForumDisplayVideosReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success requires only a non-null Variables payload; an empty payload still counts as
     * success.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

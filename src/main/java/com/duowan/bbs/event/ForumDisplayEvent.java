/*
 * Result of loading a forum's thread listing, holding the request and either a ForumDisplayVar
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayReq;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayEvent {
    public final ForumDisplayReq req;
    public final Rsp<ForumDisplayVar> rsp;
    public final Exception e;

    public ForumDisplayEvent(ForumDisplayReq req, Rsp<ForumDisplayVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ForumDisplayEvent(ForumDisplayReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success only needs a response with a Variables payload; message keys are not inspected.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

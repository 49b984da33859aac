/*
 * Result of fetching comments, holding the GetCommentReq and either the GetCommentVar response or
 * the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetCommentReq;
import com.duowan.bbs.comm.GetCommentVar;
import com.duowan.bbs.comm.Rsp;

public class GetCommentEvent {
    public final GetCommentReq req;
    public final Rsp<GetCommentVar> rsp;
    public final Exception e;

    public GetCommentEvent(GetCommentReq req, Rsp<GetCommentVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentEvent(GetCommentReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Only checks that Variables exists; the comment data inside it is not examined.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }

}

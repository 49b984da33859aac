/*
 * Result of editing a post, holding the EditPostReq and either the response or the exception that
 * stopped the call.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.Rsp;

public class EditPostEvent {
    private static final String SUCCEED = "post_edit_succeed";

    public final EditPostReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public EditPostEvent(EditPostReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public EditPostEvent(EditPostReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Needs a response whose Message carries "post_edit_succeed"; a null rsp or Message returns
     * false.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

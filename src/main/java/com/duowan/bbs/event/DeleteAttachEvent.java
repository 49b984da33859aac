/*
 * Outcome of an attachment-delete request: the request plus either the server response or the
 * exception, with the unused field left null.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.Rsp;

public class DeleteAttachEvent {
    private static final String SUCCEED = "deleteattach_succeed";
    public final DeleteAttachReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public DeleteAttachEvent(DeleteAttachReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public DeleteAttachEvent(DeleteAttachReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success is decided only by the message key "deleteattach_succeed"; nothing in Variables is
     * examined.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Message != null && SUCCEED.equals(rsp.Message.messageval);
    }
}

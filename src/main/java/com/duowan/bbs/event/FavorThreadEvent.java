/*
 * Outcome of adding or removing a favorite thread, pairing the FavorThreadReq with either the
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.FavorThreadReq;
import com.duowan.bbs.comm.Rsp;

public class FavorThreadEvent {
    private static final String FAVOR_SUCCEED = "favorite_do_success";
    private static final String UNFAVOR_SUCCEED = "favorite_delete_succeed";

    public final FavorThreadReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public FavorThreadEvent(FavorThreadReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public FavorThreadEvent(FavorThreadReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * The expected key depends on req.favor: adding needs FAVOR_SUCCEED and removing needs
     * UNFAVOR_SUCCEED. Unlike most events, this check also requires Variables to be non-null.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Message != null && (req.favor ? FAVOR_SUCCEED.equals(rsp.Message.messageval) : UNFAVOR_SUCCEED.equals(rsp.Message.messageval));
    }
}

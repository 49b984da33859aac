/*
 * Result of fetching a chat, holding the GetChatReq and either its GetChatVar response or the
 * exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetChatReq;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.Rsp;

public class GetChatEvent {
    public final GetChatReq req;
    public final Rsp<GetChatVar> rsp;
    public final Exception e;

    public GetChatEvent(GetChatReq req, Rsp<GetChatVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetChatEvent(GetChatReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Requires the rs field inside Variables, so a response without it fails even when Variables
     * is present.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.rs != null;
    }

}

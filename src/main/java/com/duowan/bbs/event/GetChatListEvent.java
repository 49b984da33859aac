/*
 * Result of fetching the chat list, pairing the request with either the GetChatListVar response or
 * the exception raised.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetChatListReq;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.Rsp;

public class GetChatListEvent {
    public final GetChatListReq req;
    public final Rsp<GetChatListVar> rsp;
    public final Exception e;

    public GetChatListEvent(GetChatListReq req, Rsp<GetChatListVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetChatListEvent(GetChatListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success requires Variables and its rs field to be non-null; an empty rs still passes.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.rs != null;
    }

}

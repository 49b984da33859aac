/*
 * Result of fetching the friend list, carrying the request and either the GetFriendVar response or
 * the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetFriendReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.Rsp;

public class GetFriendEvent {
    public final GetFriendReq req;
    public final Rsp<GetFriendVar> rsp;
    public final Exception e;

    public GetFriendEvent(GetFriendReq req, Rsp<GetFriendVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetFriendEvent(GetFriendReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * A true result means list is non-null, which GetFriendVar.sort needs before it can run.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.list != null;
    }

}

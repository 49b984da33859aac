/*
 * Result of fetching notices; it has no request field, only the GetMessageListVar response or the
 * exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.comm.Rsp;

public class GetMessageEvent {
    public final Rsp<GetMessageListVar> rsp;
    public final Exception e;

    public GetMessageEvent(Rsp<GetMessageListVar> rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public GetMessageEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    /**
     * Requires noticelist to be non-null; an empty list still succeeds.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.noticelist != null;
    }
}

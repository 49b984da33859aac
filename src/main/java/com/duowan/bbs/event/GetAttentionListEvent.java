/*
 * Result of fetching the attention list, holding the request and either the GetAttentionListVar
 * response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetAttentionListReq;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;

public class GetAttentionListEvent {
    public final GetAttentionListReq req;
    public final Rsp<GetAttentionListVar> rsp;
    public final Exception e;

    public GetAttentionListEvent(GetAttentionListReq req, Rsp<GetAttentionListVar> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetAttentionListEvent(GetAttentionListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * A payload whose forumlist is null counts as failure, while an empty list still succeeds.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.forumlist != null;
    }
}

/*
 * Holds the result of loading the recommended forum list, a response or an exception in its place,
 * without keeping any request.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.Rsp;

public class GetRecommendForumListEvent {
    public final Rsp<GetRecommendForumListVar> rsp;
    public final Exception e;
    public GetRecommendForumListEvent(Rsp<GetRecommendForumListVar> rsp) {
        this.rsp = rsp;
        this.e = null;
    }
    public GetRecommendForumListEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }
    /**
     * Succeeds whenever a list object exists, even an empty one.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null && rsp.Variables.list != null;
    }
}

/*
 * Result of loading the forum index; it has no request field, only the response or the exception.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.Rsp;

public class ForumIndexEvent {
    public final Rsp<ForumIndexVar> rsp;
    public final Exception e;

    public ForumIndexEvent(Rsp<ForumIndexVar> rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public ForumIndexEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    /**
     * Success means a response with a Variables payload arrived.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

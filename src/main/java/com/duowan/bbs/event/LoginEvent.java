/*
 * Carries a login result as the raw response or the exception that occurred.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

public class LoginEvent {
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;
    public LoginEvent(Rsp<Rsp.Variables> rsp) {
        this.rsp = rsp;
        this.e = null;
    }
    public LoginEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }
    /**
     * Only checks that Variables exists; any Message in the response is ignored here.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

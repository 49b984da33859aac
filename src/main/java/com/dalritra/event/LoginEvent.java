/*
 * Holds either a Rsp or an Exception, never both; unlike the other events, isSuccess ignores msg
 * and only needs rsp and its Variables block to be non-null.
 */
package com.dalritra.event;

import com.dalritra.comm.Rsp;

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

    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}

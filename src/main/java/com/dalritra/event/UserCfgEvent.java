/*
 * Holds either a UserCfgVar or an Exception, never both; isSuccess needs a non-null rsp whose msg
 * equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.UserCfgVar;

public class UserCfgEvent {
    public final UserCfgVar rsp;
    public final Exception e;

    public UserCfgEvent(UserCfgVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public UserCfgEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}

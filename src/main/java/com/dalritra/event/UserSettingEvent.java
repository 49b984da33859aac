/*
 * Holds either a UserSettingVar or an Exception, never both; isSuccess needs a non-null rsp whose
 * msg equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.UserSettingVar;

public class UserSettingEvent {
    public final UserSettingVar rsp;
    public final Exception e;

    public UserSettingEvent(UserSettingVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public UserSettingEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}

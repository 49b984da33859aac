/*
 * Holds the current user in a static field, null before the first set; each set posts a
 * LoginUserChangedEvent.
 */
package com.duowan.bbs.login;

import de.greenrobot.event.EventBus;

public class LoginStatus {

    private static LoginUser sLoginUser;

    public static LoginUser getLoginUser() {
        return sLoginUser;
    }

    static void setLoginUser(LoginUser loginUser) {
        sLoginUser = loginUser;
        EventBus.getDefault().post(new LoginUserChangedEvent(loginUser));
    }

}

/*
 * Event carrying the new current user; LoginStatus posts one on each change.
 */
package com.duowan.bbs.login;

public class LoginUserChangedEvent {

    public final LoginUser loginUser;

    public LoginUserChangedEvent(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

}

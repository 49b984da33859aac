package com.duowan.bbs.login.internal;

import android.content.Intent;

import com.duowan.bbs.login.LoginUser;
import com.google.gson.Gson;

/**
 * The logged-in user a login screen hands back to its caller, carried as JSON in the result.
 */
public class LoginUtils {

    private static final String EXTRA_LOGIN_USER = "login_user";

    public static Intent generateLoginResult(LoginUser user) {
        return new Intent().putExtra(EXTRA_LOGIN_USER, new Gson().toJson(user));
    }

    /** Null for a null intent or one without a user. */
    public static LoginUser getLoginResultFromIntent(Intent data) {
        return data == null ? null : new Gson().fromJson(data.getStringExtra(EXTRA_LOGIN_USER), LoginUser.class);
    }
}

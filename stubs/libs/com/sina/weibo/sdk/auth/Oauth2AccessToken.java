/*
 * Stand-in for the Weibo SDK's access token: the token and the time (ms) it expires at.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /**
     * Reads the values of a sign-in: access_token, and expires_in in seconds from now.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        String expiresIn = values.getString("expires_in");
        long expiresTime = TextUtils.isEmpty(expiresIn) ? 0
                : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        return new Oauth2AccessToken(values.getString("access_token"), expiresTime);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}

/*
 * Stand-in for the Weibo SDK's description of the app asking for sign-in. The stand-in sign-in
 * asks nothing of it.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

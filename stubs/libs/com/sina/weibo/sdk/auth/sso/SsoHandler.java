/*
 * Stand-in for the Weibo SDK's single sign-on, and for the Weibo app's sign-in on the phone: the
 * user is signed in, so authorize() is answered at once with a new token valid for a day, through
 * the activity-result path that authorizeCallBack decodes.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final int REQUEST_AUTH = 0x5750;
    private static final String TOKEN_LIFETIME_SECONDS = "86400";
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent data = new Intent();
        data.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.putExtra("expires_in", TOKEN_LIFETIME_SECONDS);
        authorizeCallBack(REQUEST_AUTH, Activity.RESULT_OK, data);
    }

    /**
     * Hands a sign-in result on to the listener; any other activity result is left alone.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}

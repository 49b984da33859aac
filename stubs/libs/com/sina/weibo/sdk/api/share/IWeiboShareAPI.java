/*
 * Stand-in for the Weibo SDK's API to the Weibo app (made by WeiboShareSDK).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    void registerApp();

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * Hands the response that Weibo sent in the intent to the handler; any other intent is left
     * alone.
     */
    void handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}

/*
 * Stand-in for the old WeChat SDK's API to the WeChat app (made by WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    void registerApp(String appId);

    void sendReq(BaseReq req);

    /**
     * Hands the response that WeChat sent in the intent to the handler; any other intent is left
     * alone.
     */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}

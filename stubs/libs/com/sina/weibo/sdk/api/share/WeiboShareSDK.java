/*
 * Stand-in for the Weibo SDK's factory, and for the Weibo app on the phone: it is installed, keeps
 * the last request it was sent (getLastRequest) and answers it as posted (ERR_OK) the way Weibo
 * answers: it starts the sending activity again with the response, which reaches that activity's
 * onNewIntent, where handleWeiboResponse reads it.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "weibo_resp_err_code";
    private static SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public void registerApp() {
            }

            @Override
            public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
                activity.startActivity(intent);
            }

            @Override
            public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent.hasExtra(EXTRA_ERR_CODE)) {
                    BaseResponse resp = new BaseResponse();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                    response.onResponse(resp);
                }
            }
        };
    }

    public static SendMultiMessageToWeiboRequest getLastRequest() {
        return lastRequest;
    }
}

/*
 * Stand-in for the old WeChat SDK's factory, and for the WeChat app on the phone: it is installed,
 * keeps the last request it was sent (getLastReq) and answers it as done (ERR_OK) by starting the
 * app's &lt;package&gt;.wxapi.WXEntryActivity with the response, where handleIntent reads it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    private static BaseReq lastReq;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public void registerApp(String appId) {
            }

            @Override
            public void sendReq(BaseReq req) {
                lastReq = req;
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                context.startActivity(intent);
            }

            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra(EXTRA_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                    handler.onResp(resp);
                }
            }
        };
    }

    public static BaseReq getLastReq() {
        return lastReq;
    }
}

/*
 * Stand-in for the Weibo SDK's handlers of what Weibo sends back to the app.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}

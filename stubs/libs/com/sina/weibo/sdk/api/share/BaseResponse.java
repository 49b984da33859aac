/*
 * Stand-in for the Weibo SDK's answer to a request (codes in WBConstants.ErrorCode).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}

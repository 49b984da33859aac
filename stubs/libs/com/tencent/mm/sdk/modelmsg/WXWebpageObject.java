/*
 * Stand-in for the old WeChat SDK's web page object: the shared link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}

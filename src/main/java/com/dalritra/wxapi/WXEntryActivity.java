/*
 * Subclasses the share SDK's WeChat entry activity, adding no behavior.
 */
package com.dalritra.wxapi;

public class WXEntryActivity extends duowan.com.sharesdk.wxapi.WXEntryActivity {
	// for wechat
}

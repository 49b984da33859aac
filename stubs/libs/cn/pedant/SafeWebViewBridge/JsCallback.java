/*
 * Stand-in for the SafeWebViewBridge library's callback: a JavaScript function that the page
 * passed to a bridge call. apply() calls it back in the page with the given arguments.
 */
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;

public class JsCallback {
    private final WebView webView;
    private final String injectedName;
    private final int index;

    JsCallback(WebView webView, String injectedName, int index) {
        this.webView = webView;
        this.injectedName = injectedName;
        this.index = index;
    }

    public void apply(Object... args) {
        JSONArray values = new JSONArray();
        for (Object arg : args) {
            values.put(arg);
        }
        webView.loadUrl("javascript:" + injectedName + "._callback(" + index + "," + values + ")");
    }
}

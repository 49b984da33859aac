/*
 * In-app browser opened through start, which puts the address and title into the extras that
 * onCreate reads. The WebView runs JavaScript and keeps link navigation inside itself, so it
 * builds its own history. Both the toolbar's back button and the system back key go through
 * onBackPressed, which walks that history first. The close button ends the screen at once.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * A web page inside the app under a title bar. Without a given title the page's own title is
 * shown. Links open in the same view; back steps back through them before closing.
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * title may be null; the bar then follows each page's reported title.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.web_toolbar_back).setOnClickListener(this);
        findViewById(R.id.web_toolbar_close).setOnClickListener(this);
        final TextView titleView = (TextView) findViewById(R.id.web_toolbar_title);
        final String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript stays on for every page loaded, linked ones included.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient is enough: with a client set, links load in this view instead of
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The extra is tested rather than the view's text, so a given title is never
                // replaced, not even by an empty page title.
                if (title == null) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_toolbar_back) {
            onBackPressed();
        } else {
            // Close ignores the page history and ends the screen.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // For example, after two links, back twice returns to the first page and a third back
        // closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

package com.dalritra.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalritra.R;

/**
 * A page under a plain top bar with a back button; the page's address comes as extra "url".
 */
public class WebTopActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webtop);
        findViewById(R.id.webtop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.webtop_webView)).loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * Hosts a single WebViewFragment in R.id.fragment_container, set up entirely from intent extras.
 * generateIntent packs those extras, and onCreate passes them whole to
 * WebViewFragment.newInstance. Back presses go to the fragment first.
 */
package com.dalritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalritra.R;

/**
 * 用于显示网页内容的Activity
 */
public class WebViewActivity extends BaseFragmentActivity {
    private WebViewFragment webViewFragment;

    public static void start(Context context, String url, String title, boolean showToolbar, boolean showMore,
                             boolean openInNewWindow, boolean noRefresh) {
        Intent intent = generateIntent(context, url, title, showToolbar, showMore, openInNewWindow, noRefresh);
        context.startActivity(intent);
    }

    public static Intent generateIntent(Context context, String url, String title, boolean showToolbar, boolean showMore,
                                     boolean openInNewWindow, boolean noRefresh) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // An empty or null title is left out, so the key is absent rather than empty.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        bundle.putBoolean("show_toolbar", showToolbar);
        bundle.putBoolean("show_more_menu", showMore);
        bundle.putBoolean("open_in_new_window", openInNewWindow);
        bundle.putBoolean("no_refresh", noRefresh);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up; adding another would stack a second copy.
        if (savedInstanceState != null) { // 重新创建
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (getIntent() != null && getIntent().getExtras() != null) { // 首次创建
            webViewFragment = WebViewFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webViewFragment).commit();
        } else {
            // Without extras there is no url to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the fragment is missing, not attached, or reports
        // that it did not consume the press.
        if (webViewFragment == null || !webViewFragment.isAdded() || !webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}

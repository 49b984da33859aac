/*
 * Customizes the sharing library's share screen. start() builds an intent for this subclass and
 * passes the title, description, url and image url to the base start(). onCreate keeps the url
 * extra, and getExtraItems adds a copy-link entry to the base sheet. A click copies the kept url
 * to the clipboard, shows a toast, records an analytics event and closes the screen, while
 * onShareComplete records the chosen target. Page timing goes to the analytics agent in onResume
 * and onPause.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.util.ClipboardUtil;
import com.umeng.analytics.MobclickAgent;

import duowan.com.sharesdk.ShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends duowan.com.sharesdk.ShareActivity {

    private static final String TAG = ShareActivity.class.getSimpleName();

    private String mUrl;

    public static void start(Context context, String title, String description, String url, String imageUrl) {

        Intent intent = new Intent(context, ShareActivity.class);

        start(context, intent, title, description, url, imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so onShareClick has the shared url to copy; if the extra is missing, mUrl is null
        // and that null is what gets copied.
        mUrl = getIntent().getStringExtra("url");

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public List<ShareItem> getExtraItems() {
        List<ShareItem> shareItems = new ArrayList<>();
        ShareItem shareItem = new ShareItem(0, R.drawable.share_copy_selector, R.string.copy_link, 0);
        shareItems.add(shareItem);

        return shareItems;
    }

    @Override
    public void onShareClick(View view) {
        super.onShareClick(view);

        ClipboardUtil.copyToClipboard(this, mUrl);
        Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        // The event map is an anonymous HashMap subclass filled in an instance initializer, the
        // same pattern onShareComplete uses with the item's title string as the target.
        MobclickAgent.onEvent(this, "分享", new HashMap<String, String>() {{
            put("to", "复制链接");
        }});


        // Closes the share screen once the link has been copied and the event recorded.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareComplete(final ShareItem shareItem) {
        MobclickAgent.onEvent(this, "分享", new HashMap<String, String>() {{
            put("to", getString(shareItem.titleResource));
        }});
    }
}

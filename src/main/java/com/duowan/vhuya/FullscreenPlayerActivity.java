/*
 * Full-screen player activity, launched with either an app id and video id or a URL, which the
 * base class then reads from the intent extras. createView places the base PlayerView inside a
 * container from this activity's own layout instead of using it as the whole content.
 */
package com.duowan.vhuya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.duowan.bbs.R;

public class FullscreenPlayerActivity extends BasePlayerActivity {
    public static void start(Context context, String appId, String vid) {
        Intent intent = new Intent(context, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_VID, vid);
        context.startActivity(intent);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.fullscreen_activity);
        FrameLayout containerView = (FrameLayout) findViewById(R.id.fl_player_container);
        // The player fills the container and is centered in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        containerView.addView(getPlayerView(), params);
    }
}

/*
 * Shows the splash layout with a one-second fade-in. When the animation ends, it opens the guide
 * on a first start or the main screen otherwise, then finishes itself so back never returns to the
 * splash. It also records an app-start analytics event and shows a marker view for one
 * distribution channel only.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dalritra.activity.MainActivity;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseStatFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "AppStart");

        View view = View.inflate(this, R.layout.activity_splash, null);

        setContentView(view);

        View sfView = view.findViewById(R.id.iv_shoufa);

        String channel = AppContext.getMetaValue("UMENG_CHANNEL");

        // The marker shows only for this exact channel value; a missing meta value is treated like
        // any other channel and hides it.
        if (channel != null && channel.equals("taobao")) {
            sfView.setVisibility(View.VISIBLE);
        } else {
            sfView.setVisibility(View.GONE);
        }

        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    private void redirectTo() {

        // The preference defaults to true, so a missing key counts as a first start and leads to
        // the guide.
        boolean isFirstStartApp = AppPreferencesHelper.loadBooleanPreferenceByKey("is_first_start_app", true);

        if (isFirstStartApp) {
            GuideActivity.start(this);

        } else {

            MainActivity.start(this);
        }

        // Finishing here removes the splash from the back stack after either target has been
        // started.
        finish();
    }

}

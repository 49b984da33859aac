/*
 * Shows three font-size choices and marks the stored one when the screen is created. A row tap
 * marks and saves the new choice through setFontSize, then logs a Umeng event tagged with the
 * user's id. The selection lives in imageViews, whose order (large, middle, small) has to match
 * the integers stored under FONT_SIZE, because setFontSize selects the view at the index equal to
 * that value.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingFontSizeActivity extends BaseStatFragmentActivity {

    /**
     * Check marks for the three rows, filled in onCreate: index 0 is large, 1 is middle and 2 is
     * small.
     */
    private ImageView[] imageViews;

    public SettingFontSizeActivity(){
        // Created here so onCreate can fill the slots; the length of 3 bounds the loop in
        // setFontSize.
        imageViews = new ImageView[3];
    }

    /**
     * Other screens open this one through this method; no extras are passed.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingFontSizeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_font_size);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_large).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_middle).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_small).setOnClickListener(onClickListener);

        imageViews[0] = (ImageView) findViewById(R.id.iv_font_size_large);
        imageViews[1] = (ImageView) findViewById(R.id.iv_font_size_middle);
        imageViews[2] = (ImageView) findViewById(R.id.iv_font_size_small);

        // Falls back to FONT_SIZE_MIDDLE when nothing has been saved yet, and setFontSize writes
        // that value back, so the first visit stores the default.
        int fontSize = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.FONT_SIZE, AppPreferencesHelper.FONT_SIZE_MIDDLE);
        setFontSize(fontSize);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for the back button, so only the three size rows produce an analytics
            // event.
            String eventId = null;
            int i = v.getId();
            if(i == R.id.iv_back) {
                 onBackPressed();
            }else if(i == R.id.rl_font_size_large) {
                setFontSize(AppPreferencesHelper.FONT_SIZE_LARGE);
                eventId = "正文字号页_大";

            }else if(i == R.id.rl_font_size_middle) {
                setFontSize(AppPreferencesHelper.FONT_SIZE_MIDDLE);
                eventId = "正文字号页_中";

            }else if(i == R.id.rl_font_size_small) {
                setFontSize(AppPreferencesHelper.FONT_SIZE_SMALL);
                eventId = "正文字号页_小";

            }
            if (eventId != null) {
                MobclickAgent.onEvent(SettingFontSizeActivity.this, eventId, new HashMap<String, String>(){{
                    put("uid",  String.valueOf(LoginStatus.getLoginUser().getUserId()));
                }});
            }
        }
    };

    /**
     * Selects only the view whose index equals fontSize; for example, a value of 1 selects
     * imageViews[1] and clears 0 and 2. A value outside 0 to 2 leaves every view unselected but is
     * still saved.
     */
    private void setFontSize(int fontSize) {
        for (int i = 0; i < imageViews.length; ++i) {
            imageViews[i].setSelected(fontSize == i);
        }
        AppPreferencesHelper.saveIntegerPreferenceByKey(AppPreferencesHelper.FONT_SIZE, fontSize);
    }
}

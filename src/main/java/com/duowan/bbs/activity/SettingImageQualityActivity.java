/*
 * Lets the user pick one of four image-quality modes for browsing. When created, the screen reads
 * the stored mode, defaulting to auto, and marks it. Each row tap marks, saves and logs the new
 * mode with the user's id through Umeng. setImageQuality keeps the screen and the IMAGE_QUALITY
 * preference in step, relying on the array order auto, high, low, close matching the stored
 * integers.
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

public class SettingImageQualityActivity extends BaseStatFragmentActivity {

    /**
     * Check marks in the order auto, high, low, close; each index has to equal its IMAGE_QUALITY
     * constant for the right mark to show.
     */
    private ImageView[] imageViews;

    public SettingImageQualityActivity(){
        // One slot per mode; the length drives the loop in setImageQuality.
        imageViews = new ImageView[4];
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingImageQualityActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_iamge_quality);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_suto).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_height).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_low).setOnClickListener(onClickListener);
        findViewById(R.id.rl_quality_close).setOnClickListener(onClickListener);

        imageViews[0] = (ImageView) findViewById(R.id.iv_quality_auto);
        imageViews[1] = (ImageView) findViewById(R.id.iv_quality_height);
        imageViews[2] = (ImageView) findViewById(R.id.iv_quality_low);
        imageViews[3] = (ImageView) findViewById(R.id.iv_quality_close);

        // Defaults to IMAGE_QUALITY_AUTO on the first visit, and since setImageQuality also saves,
        // that default is written as soon as the screen opens.
        int quality = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.IMAGE_QUALITY, AppPreferencesHelper.IMAGE_QUALITY_AUTO);
        setImageQuality(quality);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Left null for the back button, so only mode changes are reported.
            String eventId = null;
            int i = v.getId();
            if(i == R.id.iv_back) {
                 onBackPressed();
            }else if(i == R.id.rl_quality_suto) {
                setImageQuality(AppPreferencesHelper.IMAGE_QUALITY_AUTO);
                eventId = "浏览图片质量页_智能优化";

            }else if(i == R.id.rl_quality_height) {
                setImageQuality(AppPreferencesHelper.IMAGE_QUALITY_HIGH);
                eventId = "浏览图片质量页_高质量";

            }else if(i == R.id.rl_quality_low) {
                setImageQuality(AppPreferencesHelper.IMAGE_QUALITY_LOW);
                eventId = "浏览图片质量页_低质量";

            }else if(i == R.id.rl_quality_close) {
                setImageQuality(AppPreferencesHelper.IMAGE_QUALITY_CLOSE);
                eventId = "浏览图片质量页_关闭";

            }

            if (eventId != null) {
                MobclickAgent.onEvent(SettingImageQualityActivity.this, eventId, new HashMap<String, String>(){{
                    put("uid",  String.valueOf(LoginStatus.getLoginUser().getUserId()));
                }});
            }
        }
    };

    /**
     * Marks the view at index quality and clears the rest; for example, quality 3 selects only the
     * close row. The value is saved even when it matches no index.
     */
    private void setImageQuality(int quality) {
        for (int i = 0; i < imageViews.length; ++i) {
            imageViews[i].setSelected(quality == i);
        }
        AppPreferencesHelper.saveIntegerPreferenceByKey(AppPreferencesHelper.IMAGE_QUALITY, quality);
    }
}

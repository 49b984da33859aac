/*
 * Browsing-settings screen showing night mode, image quality and body font size. Night mode is
 * toggled in place and saved right away. Quality and font size each open their own sub-screen, and
 * taps on those rows are logged to Umeng with the user id. Values are reloaded from stored
 * preferences in every onResume, so choices made on the sub-screens appear when the user comes
 * back.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingBrowsingActivity extends BaseStatFragmentActivity {

    /**
     * Mirrors the stored NIGHT_MODE flag; it is set from preferences in initPreferences.
     */
    private ToggleButton nightToggleButton;
    private TextView qualityTextView;
    private TextView fontSizeTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingBrowsingActivity.class);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String event = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_image_quality_setting) {
                SettingImageQualityActivity.start(SettingBrowsingActivity.this);
                event = "浏览设置页_浏览图片质量";
            } else if (id == R.id.rl_font_size_setting) {
                SettingFontSizeActivity.start(SettingBrowsingActivity.this);
                event = "浏览设置页_正文字号";
            } else if (id == R.id.btn_night_mode) {
                // ToggleButton flips its state before calling the click listener, so isChecked is
                // already the new value to save; this toggle logs no analytics event.
                AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.NIGHT_MODE, nightToggleButton.isChecked());
            }
            if (event != null) {
                MobclickAgent.onEvent(SettingBrowsingActivity.this, event, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_browsing);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        nightToggleButton = (ToggleButton) findViewById(R.id.btn_night_mode);
        qualityTextView = (TextView) findViewById(R.id.tv_image_quality);
        fontSizeTextView = (TextView) findViewById(R.id.tv_font_size);
        nightToggleButton.setOnClickListener(onClickListener);
        findViewById(R.id.rl_image_quality_setting).setOnClickListener(onClickListener);
        findViewById(R.id.rl_font_size_setting).setOnClickListener(onClickListener);
    }

    /**
     * Reading preferences here, not in onCreate, refreshes the labels after returning from the
     * quality or font-size screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initPreferences();
    }

    private void initPreferences() {
        // Defaults are off for night mode, middle font size and auto image quality when nothing is
        // stored yet.
        nightToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey(AppPreferencesHelper.NIGHT_MODE, false));
        int size = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.FONT_SIZE, AppPreferencesHelper.FONT_SIZE_MIDDLE);
        setFontSize(size);

        int quality = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.IMAGE_QUALITY, AppPreferencesHelper.IMAGE_QUALITY_AUTO);
        setImageQuality(quality);
    }

    /**
     * Maps a stored font-size constant to its label; any other value leaves the label as it was.
     */
    private void setFontSize(int index) {
        if (index == AppPreferencesHelper.FONT_SIZE_LARGE) {
            fontSizeTextView.setText(getString(R.string.font_size_large));
        } else if (index == AppPreferencesHelper.FONT_SIZE_MIDDLE) {
            fontSizeTextView.setText(getString(R.string.font_size_middle));
        } else if (index == AppPreferencesHelper.FONT_SIZE_SMALL) {
            fontSizeTextView.setText(getString(R.string.font_size_small));
        }
    }

    /**
     * Maps a stored image-quality constant to one of four labels; any unmatched value leaves the
     * text unchanged.
     */
    private void setImageQuality(int index) {
        if (index == AppPreferencesHelper.IMAGE_QUALITY_AUTO) {
            qualityTextView.setText(getString(R.string.quality_auto));
        } else if (index == AppPreferencesHelper.IMAGE_QUALITY_HIGH) {
            qualityTextView.setText(getString(R.string.quality_height));
        } else if (index == AppPreferencesHelper.IMAGE_QUALITY_LOW) {
            qualityTextView.setText(getString(R.string.quality_low));
        } else if (index == AppPreferencesHelper.IMAGE_QUALITY_CLOSE) {
            qualityTextView.setText(getString(R.string.quality_close));
        }
    }

}

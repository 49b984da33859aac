/*
 * Shows the privacy settings: a location switch saved straight to a boolean preference, and three
 * rows for threads, followers and fans. Each row shows its stored visibility as a label and opens
 * SettingPrivacyInfoActivity to change it, and a further row opens BlackistActivity.
 * initPreferences fills the labels and is called from onResume, so a choice made in the detail
 * screen shows once the user comes back. Each visibility defaults to PRIVACY_FULL when nothing is
 * stored.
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

public class SettingPrivacyActivity extends BaseStatFragmentActivity {

    /**
     * Kept as fields because initPreferences writes into them on every resume, after onCreate has
     * bound them.
     */
    private ToggleButton locationToggleButton;
    private TextView threadsPrivacyTextView;
    private TextView followersPrivacyTextView;
    private TextView fansPrivacyTextView;


    public static void start(Context context) {
        Intent starter = new Intent(context, SettingPrivacyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        locationToggleButton = (ToggleButton) findViewById(R.id.btn_location_privacy);
        locationToggleButton.setOnClickListener(onClickListener);
        findViewById(R.id.rl_threads_privacy).setOnClickListener(onClickListener);
        findViewById(R.id.rl_followers_privacy).setOnClickListener(onClickListener);
        findViewById(R.id.rl_fans_privacy).setOnClickListener(onClickListener);
        findViewById(R.id.rl_blacklist).setOnClickListener(onClickListener);

        threadsPrivacyTextView = (TextView) findViewById(R.id.tv_threads_privacy);
        followersPrivacyTextView = (TextView) findViewById(R.id.tv_followers_privacy);
        fansPrivacyTextView = (TextView) findViewById(R.id.tv_fans_privacy);
    }

    private void initPreferences() {
        // Location defaults to on when no value has been saved.
        boolean privacyLocation = AppPreferencesHelper.loadBooleanPreferenceByKey(AppPreferencesHelper.PRIVACY_LOCATION, true);
        locationToggleButton.setChecked(privacyLocation);

        // The keys read here are the ones SettingPrivacyInfoActivity writes, which is how the
        // labels pick up its choices.
        int threadSPrivacy = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_THREADS, AppPreferencesHelper.PRIVACY_FULL);
        setThreadPrivacy(threadSPrivacy);

        int followersPrivacy = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FOLLOWERS, AppPreferencesHelper.PRIVACY_FULL);
        setFollowersPrivacy(followersPrivacy);

        int fansPrivacy = AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FANS, AppPreferencesHelper.PRIVACY_FULL);
        setFansPrivacy(fansPrivacy);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the location switch saves here; the row taps leave storage to the detail
            // screen.
            int i = v.getId();
            if(i == R.id.iv_back) {
                onBackPressed();

            }else if(i == R.id.btn_location_privacy) {
                // isChecked already reflects the tap, so the saved value is the new state.
                AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.PRIVACY_LOCATION, locationToggleButton.isChecked());

            }else if(i == R.id.rl_threads_privacy) {
                // Passes the detail screen's own type constant, not the preference key, to choose
                // which setting it edits.
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, SettingPrivacyInfoActivity.PRIVACY_THREADS);

            }else if(i == R.id.rl_followers_privacy) {
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, SettingPrivacyInfoActivity.PRIVACY_FOLLOWERS);

            }else if(i == R.id.rl_fans_privacy) {
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, SettingPrivacyInfoActivity.PRIVACY_FANS);

            }else if(i == R.id.rl_blacklist) {
                BlackistActivity.start(SettingPrivacyActivity.this);

            }
        }
    };

    /**
     * Maps a stored visibility to its label; a value matching none of the three leaves the
     * previous text in place.
     */
    private void setThreadPrivacy(int privacy) {
        if (privacy == AppPreferencesHelper.PRIVACY_FULL) {
            threadsPrivacyTextView.setText(getString(R.string.privacy_full_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_FRIENDS) {
            threadsPrivacyTextView.setText(getString(R.string.privacy_friends_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_NONE) {
            threadsPrivacyTextView.setText(getString(R.string.privacy_none_visible));
        }
    }

    /**
     * Same mapping as setThreadPrivacy, applied to the followers label.
     */
    private void setFollowersPrivacy(int privacy) {
        if (privacy == AppPreferencesHelper.PRIVACY_FULL) {
            followersPrivacyTextView.setText(getString(R.string.privacy_full_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_FRIENDS) {
            followersPrivacyTextView.setText(getString(R.string.privacy_friends_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_NONE) {
            followersPrivacyTextView.setText(getString(R.string.privacy_none_visible));
        }
    }

    /**
     * Same mapping again, applied to the fans label.
     */
    private void setFansPrivacy(int privacy) {
        if (privacy == AppPreferencesHelper.PRIVACY_FULL) {
            fansPrivacyTextView.setText(getString(R.string.privacy_full_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_FRIENDS) {
            fansPrivacyTextView.setText(getString(R.string.privacy_friends_visible));
        } else if (privacy == AppPreferencesHelper.PRIVACY_NONE) {
            fansPrivacyTextView.setText(getString(R.string.privacy_none_visible));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from the detail screen, refreshing the switch and
        // all three labels.
        initPreferences();
    }
}

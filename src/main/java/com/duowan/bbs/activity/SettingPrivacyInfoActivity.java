/*
 * Edits the visibility of one privacy item (threads, followers or fans), chosen by the
 * PRIVACY_TYPE extra. onCreate sets the title and marks the stored value. Each of the three rows
 * calls setPrivacy, which marks the chosen option and saves it at once under the preference key
 * that matches type. There is no confirm step; the caller sees the change when it reloads.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;

public class SettingPrivacyInfoActivity extends BaseStatFragmentActivity {
    /**
     * Values for the PRIVACY_TYPE extra; they select the target setting and are not the preference
     * keys themselves.
     */
    public static final int PRIVACY_THREADS = 0;
    public static final int PRIVACY_FOLLOWERS = 1;
    public static final int PRIVACY_FANS = 2;
    public static final String PRIVACY_TYPE = "com.duowan.bbs.type";

    /**
     * Check marks in the order full, friends, none; setPrivacy selects the index equal to the
     * stored value.
     */
    private ImageView[] imageViews;
    private TextView titleTextView;
    /**
     * Read once from the intent in onCreate; setPrivacy uses it to pick the key to write.
     */
    private int type;

    public SettingPrivacyInfoActivity(){
        imageViews = new ImageView[3];
    }

    public static void start(Context context, int type) {
        Intent starter = new Intent(context, SettingPrivacyInfoActivity.class);
        starter.putExtra(PRIVACY_TYPE, type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy_info);

        // Without the extra there is nothing to edit, so the screen closes before any views are
        // bound.
        if (getIntent() == null || !getIntent().hasExtra(PRIVACY_TYPE)) {
            finish();
            return;
        }

        titleTextView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        findViewById(R.id.rl_privacy_full_visible).setOnClickListener(onClickListener);
        findViewById(R.id.rl_privacy_friends_visible).setOnClickListener(onClickListener);
        findViewById(R.id.rl_privacy_none_visible).setOnClickListener(onClickListener);

        imageViews[0] = (ImageView) findViewById(R.id.iv_privacy_full_visible);
        imageViews[1] = (ImageView) findViewById(R.id.iv_privacy_friends_visible);
        imageViews[2] = (ImageView) findViewById(R.id.iv_privacy_none_visible);

        // A type outside 0 to 2 matches none of the branches below, leaving the title unset and no
        // option marked.
        type = getIntent().getIntExtra(PRIVACY_TYPE, PRIVACY_FANS);

        if (type == PRIVACY_THREADS) {
            titleTextView.setText(getString(R.string.my_threads));
            setPrivacy(AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_THREADS, AppPreferencesHelper.PRIVACY_FULL));

        } else if (type == PRIVACY_FOLLOWERS) {
            titleTextView.setText(getString(R.string.my_followers));
            setPrivacy(AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FOLLOWERS, AppPreferencesHelper.PRIVACY_FULL));

        } else if (type == PRIVACY_FANS) {
            titleTextView.setText(getString(R.string.my_fans));
            setPrivacy(AppPreferencesHelper.loadIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FANS, AppPreferencesHelper.PRIVACY_FULL));

        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if(i == R.id.iv_back) {
                onBackPressed();

            }else if(i == R.id.rl_privacy_full_visible) {
                setPrivacy(AppPreferencesHelper.PRIVACY_FULL);

            }else if(i == R.id.rl_privacy_friends_visible) {
                setPrivacy(AppPreferencesHelper.PRIVACY_FRIENDS);

            }else if(i == R.id.rl_privacy_none_visible) {
                setPrivacy(AppPreferencesHelper.PRIVACY_NONE);
            }
        }
    };

    /**
     * Marks the option at index privacy and saves privacy under the key chosen by type; an unknown
     * type still updates the marks but saves nothing.
     */
    private void setPrivacy(int privacy) {

        for (int i = 0; i < imageViews.length; ++i) {
            imageViews[i].setSelected(privacy == i);
        }

        if (type == PRIVACY_THREADS) {
            AppPreferencesHelper.saveIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_THREADS, privacy);

        } else if (type == PRIVACY_FOLLOWERS) {
            AppPreferencesHelper.saveIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FOLLOWERS, privacy);

        } else if (type == PRIVACY_FANS) {
            AppPreferencesHelper.saveIntegerPreferenceByKey(AppPreferencesHelper.PRIVACY_FANS, privacy);

        }

    }


}

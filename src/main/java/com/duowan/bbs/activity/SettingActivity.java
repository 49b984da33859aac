/*
 * Settings hub screen: each row opens a sub-settings screen, the feedback forum, the about page,
 * or an app update check. Every tap other than back also logs a Umeng analytics event tagged with
 * the logged-in user's id. The update check shows a progress dialog, registers a one-shot Umeng
 * listener, then starts the check; the listener closes the dialog and reports the outcome.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class SettingActivity extends BaseStatFragmentActivity {

    /**
     * Progress dialog shown during an update check; the listener dismisses it when the check
     * answers.
     */
    private ProgressDialogFragment dialogFragment;

    private TextView versionTextView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for back and unknown ids, so those clicks log no analytics event.
            String event = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_browsing_setting) {
                SettingBrowsingActivity.start(SettingActivity.this);
                event = "设置页_浏览设置";
            } else if (id == R.id.rl_message_alerts) {
                SettingMessageAlertActivity.start(SettingActivity.this);
                event = "设置页_消息提醒";
            } else if (id == R.id.rl_privacy_setting) {
                SettingPrivacyActivity.start(SettingActivity.this);
                event = "设置页_隐私设置";
            } else if (id == R.id.rl_features) {
                SettingFeaturesActivity.start(SettingActivity.this);
                event = "设置页_辅助功能";
            } else if (id == R.id.rl_version_info) {
                checkUpdate();
                event = "设置页_版本信息";
            } else if (id == R.id.rl_feedback) {
                // Feedback opens the forum screen with the fixed feedback forum id.
                AttentionActivity.start(SettingActivity.this, AppContext.FEEDBACK_FORUM_ID);
                event = "设置页_意见反馈";
            } else if (id == R.id.rl_about) {
                AboutActivity.start(SettingActivity.this);
                event = "设置页_关于";
            }
            if (event != null) {
                // Double-brace map: an anonymous HashMap subclass whose initializer adds the uid
                // attribute.
                MobclickAgent.onEvent(SettingActivity.this, event, new HashMap<String, String>() {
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
        setContentView(R.layout.activity_forum_setting);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        findViewById(R.id.rl_browsing_setting).setOnClickListener(onClickListener);
        findViewById(R.id.rl_message_alerts).setOnClickListener(onClickListener);
        findViewById(R.id.rl_privacy_setting).setOnClickListener(onClickListener);
        findViewById(R.id.rl_features).setOnClickListener(onClickListener);
        findViewById(R.id.rl_version_info).setOnClickListener(onClickListener);
        findViewById(R.id.rl_feedback).setOnClickListener(onClickListener);
        findViewById(R.id.rl_about).setOnClickListener(onClickListener);

        versionTextView = (TextView) findViewById(R.id.tv_version);
        // Shows the app's version name next to the version-info row.
        versionTextView.setText(AppContext.getAppVersionName());
    }

    private void checkUpdate() {
        dialogFragment = ProgressDialogFragment.newInstance();
        dialogFragment.showDialog(SettingActivity.this);
        // The listener is registered before update is called, so the check's response always has a
        // handler.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                if (dialogFragment != null) {
                    dialogFragment.dismissDialog();
                }

                // Any status other than these four only closes the dialog, with no message.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        AppToast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        AppToast.makeText(SettingActivity.this, "只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        AppToast.makeText(SettingActivity.this, "检查版本信息超时", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Unregisters itself after one response, so the next check starts with a new
                // listener and dialog.
                UmengUpdateAgent.setUpdateListener(null);
            }
        });
        UmengUpdateAgent.update(this);
    }
}

/*
 * Manages push-notification settings: a no-disturb switch, voice and vibration cues, and four
 * per-type switches (reply, at, new fan, chat), each stored as a boolean preference. onResume
 * calls initPreferences to redraw every toggle from storage, which only works once onCreate has
 * bound them. A toggle tap saves its new checked state. The no-disturb, voice and vibration
 * switches also keep one another consistent and pass the no-disturb flag to PushUtils. Only these
 * three log a Umeng event, carrying the user id and a status of 1 for on or 2 for off.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.util.PushUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingMessageAlertActivity extends BaseStatFragmentActivity {

    /**
     * Bound in onCreate and read by initPreferences and the click listener; by the time the
     * listener runs, a ToggleButton has already flipped, so isChecked gives the new state.
     */
    private ToggleButton alertToggleButton;
    private ToggleButton voiceToggleButton;
    private ToggleButton vibrationToggleButton;
    private ToggleButton replyToggleButton;
    private ToggleButton atToggleButton;
    private ToggleButton newFanToggleButton;
    private ToggleButton chatToggleButton;

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingMessageAlertActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message_alert);

        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        alertToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert);
        alertToggleButton.setOnClickListener(onClickListener);
        voiceToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_voice);
        voiceToggleButton.setOnClickListener(onClickListener);
        vibrationToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_vibration);
        vibrationToggleButton.setOnClickListener(onClickListener);
        replyToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_reply);
        replyToggleButton.setOnClickListener(onClickListener);
        atToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_at);
        atToggleButton.setOnClickListener(onClickListener);
        newFanToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_new_fan);
        newFanToggleButton.setOnClickListener(onClickListener);
        chatToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_chat);
        chatToggleButton.setOnClickListener(onClickListener);
    }

    /**
     * When no-disturb is stored as on, voice and vibration are shown as off without reading their
     * own keys, and nothing is written. With it off, their saved values are shown, defaulting to
     * on. The per-type switches default to on, and no-disturb defaults to off.
     */
    private void initPreferences() {
        boolean messageAlert = AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert", false);
        alertToggleButton.setChecked(messageAlert);

        if (messageAlert) {
            voiceToggleButton.setChecked(false);
            vibrationToggleButton.setChecked(false);
        } else {
            voiceToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_voice", true));
            vibrationToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_vibration", true));
        }

        replyToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_reply", true));
        atToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_at", true));
        newFanToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_new_fan", true));
        chatToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_chat", true));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventId = null;
            // A status of 0 means no event; 1 and 2 are set only by the three switches that report
            // to analytics.
            int status = 0;
            int i = v.getId();
            if(i == R.id.iv_back) {
                onBackPressed();

            }else if(i == R.id.btn_message_alert) {
                // Saves the new no-disturb state and then redraws, so turning it on unchecks voice
                // and vibration on screen while their saved values stay as they were; turning it
                // off shows those values again.
                toggleMessageAlert(alertToggleButton.isChecked());
                PushUtils.setNoDisturbMode(SettingMessageAlertActivity.this, alertToggleButton.isChecked());

                eventId = "消息提醒页_免打扰开关";
                if (alertToggleButton.isChecked()) {
                    status = 1;
                } else {
                    status = 2;
                }

            }else if(i == R.id.btn_message_alert_voice) {
                // Voice and vibration save their own key first, then setMessageAlert derives
                // no-disturb from both; for example, turning voice off while vibration is already
                // off switches no-disturb on.
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_voice", voiceToggleButton.isChecked());
                setMessageAlert();

                eventId = "消息提醒页_声音提示";
                if (voiceToggleButton.isChecked()) {
                    status = 1;
                } else {
                    status = 2;
                }

            }else if(i == R.id.btn_message_alert_vibration) {
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_vibration", vibrationToggleButton.isChecked());
                setMessageAlert();

                eventId = "消息提醒页_震动提示";
                if (vibrationToggleButton.isChecked()) {
                    status = 1;
                } else {
                    status = 2;
                }

            }else if(i == R.id.btn_message_alert_reply) {
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_reply", replyToggleButton.isChecked());

            }else if(i == R.id.btn_message_alert_at) {
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_at", atToggleButton.isChecked());

            }else if(i == R.id.btn_message_alert_new_fan) {
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_new_fan", newFanToggleButton.isChecked());

            }else if(i == R.id.btn_message_alert_chat) {
                AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_chat", chatToggleButton.isChecked());
            }

            if (eventId != null && status > 0) {
                // status is copied into a final local because the anonymous map initializer can
                // only read effectively final locals.
                final int finalStatus = status;
                MobclickAgent.onEvent(SettingMessageAlertActivity.this, eventId, new HashMap<String, String>(){{
                    put("uid",  String.valueOf(LoginStatus.getLoginUser().getUserId()));
                    put("status",  String.valueOf(finalStatus));
                }});
            }
        }
    };

    private void toggleMessageAlert(boolean alert) {
        // Saving before initPreferences lets the redraw read the state just chosen.
        AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", alert);
        initPreferences();
    }

    // No-disturb mode turns on once both voice and vibration are off
    private void setMessageAlert() {
        // Reads the toggles rather than the preferences, so it sees the state the tap just set.
        // The result goes to the switch, the preference and PushUtils so that all three agree.
        boolean noDisturbMode = false;
        if (!voiceToggleButton.isChecked() && !vibrationToggleButton.isChecked()) {
            noDisturbMode = true;
        }
        if (!noDisturbMode) {
            alertToggleButton.setChecked(false);
            AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", false);
        } else {
            alertToggleButton.setChecked(true);
            AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", true);
        }

        PushUtils.setNoDisturbMode(this, noDisturbMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes every toggle each time the screen comes
        // back to the foreground.
        initPreferences();
    }
}

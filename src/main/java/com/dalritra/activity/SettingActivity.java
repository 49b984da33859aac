/*
 * Settings screen: the two camouflage-card switches mirror WotApplication.userCfgVar, and each tap
 * sends both switch values through WotApi.userSetting. Replies come back over EventBus. A
 * UserCfgEvent updates the stored config and the switches. A UserSettingEvent reports the result
 * and asks for the config again, so the switches end up showing what the server holds. The other
 * rows open web pages or the feedback forum, or log out. The activity is on the bus from onCreate
 * to onDestroy.
 */
package com.dalritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.event.UserCfgEvent;
import com.dalritra.event.UserSettingEvent;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.login.LoginController;

import de.greenrobot.event.EventBus;

/**
 * The app's settings: the two camouflage-card switches (auto use, show), the binding, ID
 * verification and statement pages, feedback, the version and logging out.
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ToggleButton wzkSetting;
    private ToggleButton wzkShowSetting;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered before getUserCfg at the end of onCreate, so that reply can reach this
        // screen.
        EventBus.getDefault().register(this);
        wzkSetting = (ToggleButton) findViewById(R.id.btn_wzk_setting);
        wzkShowSetting = (ToggleButton) findViewById(R.id.btn_wzkshow_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        wzkSetting.setOnClickListener(this);
        wzkShowSetting.setOnClickListener(this);
        findViewById(R.id.mzid_ly).setOnClickListener(this);
        findViewById(R.id.binding_ly).setOnClickListener(this);
        findViewById(R.id.feedback_ly).setOnClickListener(this);
        findViewById(R.id.mzsm_ly).setOnClickListener(this);
        findViewById(R.id.loginout_ly).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(AppContext.getAppVersionName());
        // Shows the stored config at once; the request below then brings the current one.
        updateSwitches();
        WotApi.getUserCfg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.btn_wzk_setting:
            case R.id.btn_wzkshow_setting:
                // A ToggleButton has flipped before onClick, so both values are the new ones.
                WotApi.userSetting(wzkSetting.isChecked() ? "1" : "0", wzkShowSetting.isChecked() ? "1" : "0");
                break;
            case R.id.mzid_ly:
                WebViewActivity.start(this, WotApi.MZ_ID, getString(R.string.mzid_title), true, false, false, false);
                break;
            case R.id.binding_ly:
                Intent intent = new Intent(this, WebTopActivity.class);
                intent.putExtra("url", WotApi.BINGDING_URL);
                startActivity(intent);
                break;
            case R.id.feedback_ly:
                AttentionActivity.start(this, AppContext.FEEDBACK_FORUM_ID);
                break;
            case R.id.mzsm_ly:
                WebViewActivity.start(this, WotApi.MZSM, getString(R.string.mzsm_title), true, false, false, false);
                break;
            case R.id.loginout_ly:
                // After logging out, RESULT_OK reaches the opener only if it started this screen
                // for a result.
                LoginController.getInstance().logout();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    public void onEventMainThread(UserCfgEvent event) {
        if (event.isSuccess()) {
            WotApplication.userCfgVar = event.rsp;
            updateSwitches();
        }
    }

    /**
     * A stored setting is read back from the server; a refused one puts the switches back to the server's values.
     */
    public void onEventMainThread(UserSettingEvent event) {
        if (event.isSuccess()) {
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            // The config is fetched again even after success, so the switches show what the server
            // stored.
            WotApi.getUserCfg();
        } else {
            Toast.makeText(this, event.rsp != null ? event.rsp.msg : "设置失败", Toast.LENGTH_SHORT).show();
            // The switches go back to the stored config at once; the fresh config then corrects
            // them if the stored one was out of date.
            updateSwitches();
            WotApi.getUserCfg();
        }
    }

    private void updateSwitches() {
        // Without a kept config both switches show off, as the layout does.
        boolean known = WotApplication.userCfgVar != null;
        // Only the value 1 counts as on; any other value shows the switch off.
        wzkSetting.setChecked(known && WotApplication.userCfgVar.data.wzk_auto_use == 1);
        wzkShowSetting.setChecked(known && WotApplication.userCfgVar.data.wzk_switch == 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

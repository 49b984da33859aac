/*
 * Screen where a logged-in user enters a custom name and submits it through WotApi.diyCombat. The
 * result comes back asynchronously as a DiyCombatEvent on the EventBus. The activity registers in
 * initView and unregisters in onDestroy. The save button is disabled while a request is pending
 * and re-enabled when any result arrives. On success it shows a dialog whose cancel closes this
 * screen and the shared WZKActivity, and it asks the server again for goods and player info.
 */
package com.dalritra.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.widget.AppToast;
import com.dalritra.R;
import com.dalritra.StringUtils;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.event.DiyCombatEvent;

import de.greenrobot.event.EventBus;

public class CustomFightingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText infoTxt;
    private ImageView backView;
    private TextView saveTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_fighting);

        initView();
    }

    private void initView() {
        // Subscribes to DiyCombatEvent; this is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        backView = (ImageView) findViewById(R.id.custom_back);
        infoTxt = (EditText) findViewById(R.id.edit_text);
        saveTxt = (TextView) findViewById(R.id.save_txt);

        findViewById(R.id.delete_img).setOnClickListener(this);
        backView.setOnClickListener(this);
        saveTxt.setOnClickListener(this);

        // 注册文本输入框监听
        infoTxt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save becomes clickable and lighter only while the field holds text; clearing the
                // field greys it out again.
                if (s.length() > 0) {
                    saveTxt.setTextColor(0xffc1bfab);
                    saveTxt.setClickable(true);
                } else {
                    saveTxt.setHighlightColor(0xff999999);
                    saveTxt.setTextColor(0xff566c80);
                    saveTxt.setClickable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable edit) {
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final DiyCombatEvent event) {
        // Re-enables save for every outcome, undoing the disable done when the request was sent.
        saveTxt.setEnabled(true);

        if (event.rsp != null) {
            // Any code other than 200 is a failure, and the server's message is shown as is.
            if (event.rsp.code != 200) {
                Toast.makeText(this, event.rsp.msg, Toast.LENGTH_SHORT).show();
            } else {
                Dialog successDialog = new DialogActivity(this, R.style.MyDialog, "自定义成功");
                final CustomFightingActivity activity = this;
                // Cancelling the success dialog closes this screen and also the WZKActivity held
                // in WotApplication, if one is open.
                successDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();

                        if (WotApplication.wzkActivity != null) {
                            WotApplication.wzkActivity.finish();
                        }
                    }
                });
                successDialog.setContentView(R.layout.dialog);
                successDialog.show();

                // Refetches goods and player info so other screens pick up the new name.
                WotApi.getMyGoods();
                WotApi.getMyInfo();
            }
        } else {
            // A result with no response body is reported as a failure.
            Toast.makeText(this, "自定义失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_back:
                finish();
                break;
            case R.id.save_txt:
                String str = infoTxt.getText().toString();
                // Checks run in order: empty, then not Chinese as StringUtils.isChinese judges it,
                // then longer than 4 characters; for example, a 5-character Chinese name passes
                // the second check and fails the third.
                if (str == null || str.equals("")) {
                    AppToast.makeText(this, "请填写自定义的名字", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isChinese(str)) {
                    AppToast.makeText(this, "请填写中文", Toast.LENGTH_SHORT).show();
                } else if (str.length() > 4) {
                    AppToast.makeText(this, "自定义的名字不能超过4个字符", Toast.LENGTH_SHORT).show();
                } else {
                    // Stays disabled until the DiyCombatEvent arrives, which blocks duplicate
                    // submissions.
                    saveTxt.setEnabled(false);
                    WotApi.diyCombat(infoTxt.getText().toString());
                }
                break;
            case R.id.delete_img:
                // Emptying the text fires onTextChanged, which disables save again.
                infoTxt.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

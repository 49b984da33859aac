/*
 * Lets the user set a custom name of at most 4 Chinese characters. Save checks the text, disables
 * itself and sends the rename request. The RenameDiyCombatEvent reply enables it again. On code
 * 200 a dialog appears whose cancellation finishes the activity, and user config and user info are
 * requested again. Any other outcome shows a toast.
 */
package com.dalritra.activity;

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
import com.dalritra.api.WotApi;
import com.dalritra.event.RenameDiyCombatEvent;

import de.greenrobot.event.EventBus;

public class UpdateWZKActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView backView; // 返回
    private EditText infoTxt; // 内容
    private TextView saveTxt; // 保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_wzk);
        initView();
    }

    private void initView() {
        EventBus.getDefault().register(this);
        backView = (ImageView) findViewById(R.id.update_wzk_back);
        infoTxt = (EditText) findViewById(R.id.edit_text);
        saveTxt = (TextView) findViewById(R.id.save_txt);
        findViewById(R.id.delete_img).setOnClickListener(this);
        backView.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        infoTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is clickable and highlighted only while the field holds text; an empty
                // field greys it out and blocks clicks.
                if (s.length() > 0){
                    saveTxt.setTextColor(0xffc1bfab);
                    saveTxt.setClickable(true);
                }else {
                    saveTxt.setHighlightColor(0xff999999);
                    saveTxt.setTextColor(0xff566c80);
                    saveTxt.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_txt:
                String str = infoTxt.getText().toString();
                // Checks run in order: empty, then not Chinese per StringUtils.isChinese, then
                // longer than 4 chars, e.g. "abc" fails the second check and five Chinese
                // characters fail the third.
                if (str == null || str.equals("")){
                    AppToast.makeText(this,"请填写自定义的名字",Toast.LENGTH_SHORT).show();
                }else if (!StringUtils.isChinese(str)){
                    AppToast.makeText(this,"请填写中文",Toast.LENGTH_SHORT).show();
                }else if (str.length() > 4){
                    AppToast.makeText(this,"自定义的名字不能超过4个字符",Toast.LENGTH_SHORT).show();
                }else{
                    // Disabled until the reply arrives, so repeated taps cannot send duplicate
                    // rename requests.
                    saveTxt.setEnabled(false);
                    WotApi.renameDiyCombat(infoTxt.getText().toString());
                }
                break;
            case R.id.delete_img:
                // Clearing the field also triggers onTextChanged, which makes Save unclickable.
                infoTxt.setText("");
                break;
            case R.id.update_wzk_back:
                finish();
                break;
        }
    }

    public void onEventMainThread(RenameDiyCombatEvent event){
        // Re-enabled for every outcome, so a failed rename can be retried.
        saveTxt.setEnabled(true);
        if (event.rsp != null){
            if (event.rsp.code == 200){
                final DialogActivity dialog = new DialogActivity(this, R.style.MyDialog, "修改成功");
                final UpdateWZKActivity activity = UpdateWZKActivity.this;

                // The activity closes only when the success dialog is cancelled, not when it is
                // shown.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                dialog.setContentView(R.layout.dialog);
                dialog.show();
                // Fresh config and info requests post new events, so registered screens such as
                // the level page pick up the new name.
                WotApi.getUserCfg();
                WotApi.getMyInfo();
            }else{
                Toast.makeText(this,event.rsp.msg,Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"自定义失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

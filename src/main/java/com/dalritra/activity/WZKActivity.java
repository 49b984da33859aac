/*
 * Shows an item count passed in the launch intent and a remaining-rename count taken from the user
 * config, and uses those counts to allow or refuse two follow-up screens. initView registers on
 * the EventBus before requesting the user config, so the UserCfgEvent posted for that request can
 * reach this activity. That event stores the config in WotApplication and refreshes the remaining
 * count, while a MyGoodsEvent refreshes the item count.
 */
package com.dalritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.widget.AppToast;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.event.MyGoodsEvent;
import com.dalritra.event.UserCfgEvent;

import de.greenrobot.event.EventBus;

public class WZKActivity extends BaseFragmentActivity implements View.OnClickListener {
    private int num;
    private TextView backView;
    private TextView numTxt;
    private TextView shenyuTxt;
    /**
     * Stays 0 until a config is available, which blocks the rename screen.
     */
    private int shenyuNum=0;
    private FrameLayout update_wzk_ly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wzk);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        EventBus.getDefault().register(this);
        WotApi.getUserCfg();
        backView = (TextView) findViewById(R.id.wzk_back);
        numTxt=(TextView)findViewById(R.id.num_txt);
        shenyuTxt=(TextView)findViewById(R.id.shenyu_txt);
        update_wzk_ly=(FrameLayout)findViewById(R.id.update_wzk_ly);
        // Defaults to 0 when the intent carries no count, which blocks the prop button.
        num= getIntent().getIntExtra("num",0);
        numTxt.setText(num+"");
        backView.setOnClickListener(this);
        update_wzk_ly.setOnClickListener(this);
        findViewById(R.id.prop_btn).setOnClickListener(this);
        updateShenyuNum();
    }

    public void onEventMainThread(MyGoodsEvent event) {
        if (event.isSuccess()) {
            // Takes the first goods entry, so a successful response must carry at least one.
            num=event.rsp.data.get(0).num;
            numTxt.setText(num+"");
        }
    }

    public void onEventMainThread(UserCfgEvent event) {
        if (event.isSuccess()) {
            WotApplication.userCfgVar=event.rsp;
            updateShenyuNum();
        }
    }

    private void updateShenyuNum(){
        // Without a config the previous count, initially 0, is kept.
        if(WotApplication.userCfgVar!=null){
            shenyuNum=WotApplication.userCfgVar.data.diycombat_rename_num;
        }
        String html ="剩余<font color='#ff622b'>"+shenyuNum+"</font>次";
        // Guards against a call made before the views are bound.
        if(shenyuTxt!=null){
            shenyuTxt.setText(Html.fromHtml(html));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wzk_back:
                this.finish();
                break;
            case R.id.update_wzk_ly:
                if(shenyuNum<=0){
                    AppToast.makeText(this, "当前次数为0，不可以修改", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, UpdateWZKActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.prop_btn:
                if(num==0){
                    AppToast.makeText(this, "伪装卡的数量为0", Toast.LENGTH_SHORT).show();
                }else {
                    WotApplication.wzkActivity=this;
                    Intent intent = new Intent(this, CustomFightingActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in initView.
        EventBus.getDefault().unregister(this);
    }
}

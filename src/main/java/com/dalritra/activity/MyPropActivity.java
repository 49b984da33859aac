/*
 * Shows the user's first item with its name and count, and opens WZKActivity with that count when
 * the item row is tapped. initView registers on the EventBus and requests the goods list at once.
 * If nobody is logged in, it also opens the login screen and sets isRequestMyGoods. The next
 * login-change event that finds a logged-in user then repeats the request once. Replies arrive as
 * MyGoodsEvent on the main thread.
 */
package com.dalritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.dalritra.comm.MyGoodsVar;
import com.dalritra.event.MyGoodsEvent;

import de.greenrobot.event.EventBus;

public class MyPropActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView backView; // 返回
    private TextView wzkTxt; // 道具名称
    private TextView numTxt; // 个数

    private MyGoodsVar.GoodsInfo goodsInfo; // 道具信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prop);
        initView();
    }

    private void initView() {
        // Registered before the request so the MyGoodsEvent reply is received.
        EventBus.getDefault().register(this);
        WotApi.getMyGoods();

        backView = (TextView) findViewById(R.id.my_prop_back);
        wzkTxt = (TextView) findViewById(R.id.wzk_txt);
        numTxt = (TextView) findViewById(R.id.num_txt);
        backView.setOnClickListener(this);
        findViewById(R.id.wzk_ly).setOnClickListener(this);
        checkLogin();
    }

    private void checkLogin() {
        if (!LoginStatus.getLoginUser().isLogin()){
            isRequestMyGoods = true;
            Intent intent = LoginController.getLoginIntent(this);
            startActivity(intent);
        }
    }

    /**
     * Set only when the login screen was launched, and cleared on the first retry, so later login
     * changes do not request the goods again.
     */
    private boolean isRequestMyGoods = false;
    public void onEventMainThread(LoginUserChangedEvent event) {
        if (LoginStatus.getLoginUser().isLogin() && isRequestMyGoods) {
            isRequestMyGoods = false;
            WotApi.getMyGoods();
        }
    }


    public void onEventMainThread(MyGoodsEvent event){
        if (event.isSuccess()){
            // An empty list leaves the default texts and keeps goodsInfo null.
            if (event.rsp.data.isEmpty()) {
                return;
            }
            // Only the first element of the list is displayed.
            goodsInfo = event.rsp.data.get(0);
            wzkTxt.setText(goodsInfo.name);
            numTxt.setText(goodsInfo.num + "");
        }else if (event.rsp != null){
            Toast.makeText(this,event.rsp.msg,Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"获取道具失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_prop_back:
                finish();
                break;
            case R.id.wzk_ly:
                Intent intent = new Intent(this,WZKActivity.class);
                // Passes 0 when no goods have loaded yet or the list was empty.
                intent.putExtra("num",goodsInfo == null ? 0 : goodsInfo.num);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

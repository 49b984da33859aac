/*
 * Base activity that reports each pause and resume to the Umeng and Hiido analytics SDKs, so every
 * subclass gets session tracking. A subclass that overrides onPause or onResume must call super to
 * keep these reports.
 */
package com.duowan.bbs.activity;

import android.support.v4.app.FragmentActivity;

import com.duowan.bbs.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;

/**
 * fragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        HiidoSDK.instance().onPause(this, AppContext.REPORT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HiidoSDK.instance().onResume(AppContext.HAIDU_UID, this);
    }
}

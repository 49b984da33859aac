/*
 * About screen that shows the app's version name under a back button.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

/**
 * Extends the stat base, unlike the other screens in this package that extend BaseFragmentActivity
 * directly.
 */
public class AboutActivity extends BaseStatFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The back icon acts like the system back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_app_version)).setText(AppContext.getAppVersionName());
    }
}

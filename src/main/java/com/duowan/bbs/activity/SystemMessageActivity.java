/*
 * Screen that hosts SystemMessageFragment in fragment_container under a back button.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;

/**
 * System notices.
 */
public class SystemMessageActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        // The back icon acts like the system back key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // commit only schedules the transaction, so the fragment is attached after onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, SystemMessageFragment.newInstance()).commit();
        }
    }
}

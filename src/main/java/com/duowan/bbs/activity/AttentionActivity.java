/*
 * Activity that hosts an AttentionFragment for one forum id passed in the launching intent. start
 * packs the id into an extra. onCreate reads it back and closes at once if it is zero. Otherwise
 * it adds a fresh fragment, or on recreation it takes the one the fragment manager restored into
 * the container.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

/**
 * 关注
 */
public class AttentionActivity extends BaseFragmentActivity {


    /**
     * Extra key under which start stores the forum id and onCreate reads it.
     */
    private static final String FID = "com.duowan.bbs.FID";

    private AttentionFragment mFragment;


    public static void start(Context context, int fid) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra(FID, fid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);

        final int fid = getIntent().getIntExtra(FID, 0);
        // Zero is the default returned when the extra is absent, so an intent not built by start
        // ends the activity before any fragment is created.
        if (fid == 0) {
            finish();
            return;
        }
        // After recreation the fragment manager has already restored the fragment, so adding
        // another here would stack a second copy in the same container.
        if (savedInstanceState != null) {
            mFragment = (AttentionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            mFragment = AttentionFragment.newInstance(fid);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }

    }
}

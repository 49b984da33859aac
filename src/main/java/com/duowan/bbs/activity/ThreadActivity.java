/*
 * Hosts a ThreadFragment for one thread. start() puts the thread id, and optionally a post id,
 * into the intent; onCreate builds the fragment from them; and activity results are routed to that
 * fragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class ThreadActivity extends BaseFragmentActivity {

    private static final String TID = "com.duowan.bbs.TID";
    private static final String PID = "com.duowan.bbs.PID";

    private ThreadFragment mFragment;

    public static void start(Context context, int tid) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra(TID, tid);
        context.startActivity(intent);
    }

    public static void start(Context context, int tid, int pid) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra(TID, tid);
        intent.putExtra(PID, pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);

        int tid = getIntent().getIntExtra(TID, 0);
        // A missing or zero thread id closes the screen without creating a fragment; mFragment
        // then stays null, so onActivityResult falls back to the default handling.
        if (tid == 0) {
            finish();
        } else {

            // An absent post id reads as 0, which is what the one-argument start() produces.
            int pid = getIntent().getIntExtra(PID, 0);

            // After recreation, the fragment manager has already restored the fragment, so it is
            // looked up here instead of a second one being added.
            if (savedInstanceState != null) {
                mFragment = (ThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            } else {
                mFragment = ThreadFragment.newInstance(tid, pid);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mFragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

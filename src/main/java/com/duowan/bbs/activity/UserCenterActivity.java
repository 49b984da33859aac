/*
 * Hosts a user center fragment for the user id passed in the UID extra, and closes itself when the
 * swipe-back view reports a swipe. Without that extra it finishes at once. On a fresh start it
 * creates and adds the fragment; after recreation it takes the fragment the fragment manager
 * restored instead of adding a second one.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SwipeBackView;

public class UserCenterActivity extends BaseFragmentActivity {
    public static final String UID = "com.duowan.bbs.UID";

    private UserCenterFragment userCenterFragment;

    /**
     * Launch helper that puts the id under UID, the key onCreate checks for.
     */
    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        // The layout is already set when this check finishes the activity for a missing extra.
        if (getIntent() == null || !getIntent().hasExtra(UID)) {
            finish();
            return;
        }
        SwipeBackView swipeView = (SwipeBackView) findViewById(R.id.swipe_back_view);
        swipeView.setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                finish();
            }
        });
        if (savedInstanceState != null) {
            userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // The default of 0 is not used here, because the extra was checked to exist above.
            userCenterFragment = UserCenterFragment.newInstance(getIntent().getIntExtra(UID, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, userCenterFragment).commit();
        }
    }

}

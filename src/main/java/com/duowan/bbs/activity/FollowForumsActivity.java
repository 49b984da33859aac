/*
 * Shows the forums followed by one user in a FollowForumsFragment, passing the intent extras on as
 * the fragment's arguments. The title says whose list it is, and the activity closes at once when
 * the UID extra is absent.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;

public class FollowForumsActivity extends BaseFragmentActivity {
    /**
     * Holds the same text as FansAndFollowersActivity.UID; the key names the user whose forums are
     * listed.
     */
    public static final String UID  = "com.duowan.bbs.UID";


    private FollowForumsFragment followForumsFragment;

    public static void start(Context context,int uid) {
        Intent intent = new Intent(context, FollowForumsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(UID, uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_forums);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(UID)) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_title);

            int uid = getIntent().getExtras().getInt(UID);
            // Only a positive uid that differs from the logged-in id gets the other-user title.
            // For example, uid 0, or uid 42 while logged in as 42, both show the own-forums title.
            if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                titleTextView.setText(getString(R.string.ta_forums));
            } else {
                titleTextView.setText(getString(R.string.my_forums));
            }

            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // restore state
            if (savedInstanceState != null) {
                // After recreation the fragment manager has already restored the fragment, so it
                // is only looked up here.
                followForumsFragment = (FollowForumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            } else {
                // create new one
                followForumsFragment = FollowForumsFragment.newInstance();
                followForumsFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, followForumsFragment)
                        .commit();
            }
        } else {
            finish();
        }
    }
}

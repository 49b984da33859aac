/*
 * Shows either the fans list or the followed-users list of one user, chosen by the TYPE extra. The
 * list lives inside a FansAndFollowersFragment that receives the intent extras as its arguments.
 * Without both the UID and TYPE extras, the activity closes at once.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class FansAndFollowersActivity extends BaseFragmentActivity {
    /**
     * Extra keys shared with FansAndFollowersFragment, which reads the same keys from its
     * arguments.
     */
    public static final String UID  = "com.duowan.bbs.UID";
    public static final String TYPE = "com.duowan.bbs.TYPE";

    private FansAndFollowersFragment fansAndFollowersFragment;

    public static void start(Context context, int uid,String type) {
        Intent intent = new Intent(context, FansAndFollowersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(UID, uid);
        bundle.putString(TYPE, type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_followers);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(UID) && getIntent().getExtras().containsKey(TYPE)) {
            // The FANS value gives the fans title; every other type value, FOLLOWERS included,
            // gives the followers title.
            String type = getIntent().getExtras().getString(TYPE);
            ((TextView)findViewById(R.id.tv_title)).setText(getString(type.equals(FansAndFollowersFragment.FANS) ? R.string.my_fans : R.string.my_followers));

            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // restore state
            if (savedInstanceState != null) {
                // On recreation the fragment already exists in the container, so it is looked up
                // instead of being added again.
                fansAndFollowersFragment = (FansAndFollowersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            } else {
                // create new one
                fansAndFollowersFragment = FansAndFollowersFragment.newInstance();
                if (getIntent() != null && getIntent().getExtras() != null) {
                    fansAndFollowersFragment.setArguments(getIntent().getExtras());
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, fansAndFollowersFragment)
                        .commit();
            }
        } else {
            // Finishing here leaves no screen open when the user or the type is missing from the
            // intent.
            finish();
        }
    }
}

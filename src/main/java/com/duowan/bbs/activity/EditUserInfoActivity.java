/*
 * Hosts the profile-editing screen: start() packs the user id and the current signature into the
 * intent, and onCreate passes those extras on as the arguments of a new EditUserInfoFragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class EditUserInfoActivity extends BaseFragmentActivity {

    private EditUserInfoFragment editUserInfoFragment;

    public static void start(Context context,int uid,String signature) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid",uid);
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // restore state
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already re-added the fragment, so it is
            // only looked up here rather than added a second time.
            editUserInfoFragment = (EditUserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // create new one
            editUserInfoFragment = EditUserInfoFragment.newInstance();
            editUserInfoFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, editUserInfoFragment)
                    .commit();
        }
    }
}

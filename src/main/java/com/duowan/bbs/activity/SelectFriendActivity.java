/*
 * Hosts SelectFriendFragment, which lets the user pick one friend and hands it back to the caller
 * as a result under SELECTED_FRIEND. While its search box has focus, the fragment calls
 * toggleHeaderViewVisibility to hide this screen's header.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SectionView;

public class SelectFriendActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * Callers match this code in onActivityResult to receive the chosen friend.
     */
    public static final int REQUEST_CODE = 1002;
    public static final String SELECTED_FRIEND = "selected_friend";

    /**
     * The context must be an Activity; any other context fails the cast.
     */
    public static void startForResult(Context context) {
        Intent intent = new Intent(context, SelectFriendActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    private SelectFriendFragment selectFriendFragment;
    private SectionView sectionView;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        headerView = findViewById(R.id.header_view);
        findViewById(R.id.iv_back).setOnClickListener(this);

        sectionView = (SectionView) findViewById(R.id.section_view);
        toggleSectionViewVisibility(false);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of a second one being added.
        if (savedInstanceState != null) {
            selectFriendFragment = (SelectFriendFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        } else {
            selectFriendFragment = SelectFriendFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, selectFriendFragment).commit();
        }
    }

    public void toggleSectionViewVisibility(boolean show) {
    }

    /**
     * Called by the fragment: hidden while searching, shown again when search mode ends.
     */
    public void toggleHeaderViewVisibility(boolean show) {
        headerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }
}

/*
 * Shows two tabs, threads and replies, for the user id in the launching intent, and switches one
 * container between a threads fragment and a replies fragment by showing and hiding them. The
 * title and tab labels name another user when the id is positive and differs from the logged-in
 * user, and the current user otherwise. The selected tab index is kept across recreation in the
 * saved state, and restored fragments are found again by tag so switchTab reuses them instead of
 * adding copies. Each tab click also logs an analytics event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserThreadsActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Extra key for the user id; the fragments read it from their arguments, which are this
     * activity's extras.
     */
    public static final String UID = "com.duowan.bbs.UID";
    private static final String INDEX_KEY = "com.duowan.bbs.INDEX";
    private static final String USER_THREADS_FRAGMENT_TAG = "userThreadsFragment";
    private static final String USER_REPLIES_FRAGMENT_TAG = "userRepliesFragment";
    /**
     * Tab index i stands for TAB_IDS[i]: 0 is threads, 1 is replies; index and the saved state use
     * this order.
     */
    private static final int[] TAB_IDS = new int[]{R.id.fl_threads_tab, R.id.fl_replies_tab};

    /**
     * Current tab index; 0 (threads) unless restored from saved state.
     */
    private int index;
    private int uid;

    private View myThreadsView;
    private View myThreadsDivider;
    private View myRepliesView;
    private View myRepliesDivider;

    private UserThreadsFragment userThreadsFragment;
    private UserRepliesFragment userRepliesFragment;

    /**
     * The id goes into a bundle of extras that switchTab later hands to each fragment as its
     * arguments.
     */
    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserThreadsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(UID, uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_threads);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        TextView threadTabTextView = (TextView) findViewById(R.id.tv_threads_tab);
        TextView replyTabTextView = (TextView) findViewById(R.id.tv_replies_tab);
        // Without a UID extra the activity finishes before any tab is set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(UID)) {
            this.uid = getIntent().getExtras().getInt(UID);
            if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                titleTextView.setText(getString(R.string.ta_threads));
                threadTabTextView.setText(getString(R.string.ta_posts));
                replyTabTextView.setText(getString(R.string.ta_replies));
            } else {
                titleTextView.setText(getString(R.string.my_threads));
                threadTabTextView.setText(getString(R.string.my_posts));
                replyTabTextView.setText(getString(R.string.my_replies));
            }
        } else {
            finish();
            return;
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        myThreadsView = findViewById(R.id.fl_threads_tab);
        myThreadsView.setOnClickListener(this);
        myThreadsDivider = findViewById(R.id.threads_divider);
        myRepliesView = findViewById(R.id.fl_replies_tab);
        myRepliesView.setOnClickListener(this);
        myRepliesDivider = findViewById(R.id.replies_divider);

        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_KEY);
            // A restored index outside 0..1 is reset to 0 so the TAB_IDS lookup in switchTab
            // cannot go out of range.
            if (index < 0 || index >= TAB_IDS.length) {
                index = 0;
            }
            // Either lookup can return null when that tab was never opened before recreation;
            // switchTab then creates it on demand.
            userThreadsFragment = (UserThreadsFragment) getSupportFragmentManager().findFragmentByTag(USER_THREADS_FRAGMENT_TAG);
            userRepliesFragment = (UserRepliesFragment) getSupportFragmentManager().findFragmentByTag(USER_REPLIES_FRAGMENT_TAG);
        }
        // Runs on every create, including after restore, so the fragments are shown or hidden to
        // match the index.
        switchTab(index);
    }

    /**
     * Each tab is only touched when its view's selected state differs from the wanted one, so
     * picking the active tab again queues nothing. Example: on threads, tapping replies hides the
     * threads fragment and shows or adds the replies fragment, all in one commit.
     */
    private void switchTab(int index) {
        int id = TAB_IDS[index];
        this.index = index;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        boolean selected = id == R.id.fl_threads_tab;
        if (selected != myThreadsView.isSelected()) {
            myThreadsView.setSelected(selected);
            myThreadsDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (userThreadsFragment != null) {
                    trans.show(userThreadsFragment);
                } else {
                    userThreadsFragment = UserThreadsFragment.newInstance();
                    // The fragment gets the activity's extras as arguments, which is where it
                    // reads UID from.
                    userThreadsFragment.setArguments(getIntent().getExtras());
                    trans.add(R.id.fragment_container, userThreadsFragment, USER_THREADS_FRAGMENT_TAG);
                }
            } else if (userThreadsFragment != null) {
                trans.hide(userThreadsFragment);
            }
        }
        selected = id == R.id.fl_replies_tab;
        if (selected != myRepliesView.isSelected()) {
            myRepliesView.setSelected(selected);
            myRepliesDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (userRepliesFragment != null) {
                    trans.show(userRepliesFragment);
                } else {
                    userRepliesFragment = UserRepliesFragment.newInstance();
                    userRepliesFragment.setArguments(getIntent().getExtras());
                    trans.add(R.id.fragment_container, userRepliesFragment, USER_REPLIES_FRAGMENT_TAG);
                }
            } else if (userRepliesFragment != null) {
                trans.hide(userRepliesFragment);
            }
        }
        // The transaction is committed only when a show, hide or add was queued.
        if (!trans.isEmpty()) {
            trans.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab index so onCreate can restore the same tab.
        outState.putInt(INDEX_KEY, index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                // Maps the clicked view to its tab index; only the back button and the two tabs
                // use this listener.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == v.getId()) {
                        switchTab(i);
                        break;
                    }
                }
                String eventID;
                if (v.getId() == R.id.fl_threads_tab) {
                    if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                        eventID = "TA的帖子页_TA的主题";
                    } else {
                        eventID = "我的帖子页_我的主题";
                    }
                } else {
                    if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                        eventID = "TA的帖子页_TA的回复";
                    } else {
                        eventID = "我的帖子页_我的回复";
                    }
                }
                // uid 0 is logged with the logged-in user's id instead.
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(this, eventID, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(finalUid));
                    }
                });
                break;
        }
    }
}

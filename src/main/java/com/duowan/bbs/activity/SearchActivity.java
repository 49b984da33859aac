/*
 * Search screen with one text field and two tabs, threads and users, each backed by its own
 * fragment in R.id.fragment_container. switchTab keeps the tab views, dividers and fragment
 * visibility in step inside one transaction, and the chosen tab index is saved across recreation.
 * The keyboard search action passes the field's text to the active tab's fragment, and the
 * fragments read the same text through getSearchText.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String INDEX_KEY = "com.duowan.bbs.INDEX";
    private static final String SEARCH_THREAD_FRAGMENT_TAG = "searchThreadFragment";
    private static final String SEARCH_USER_FRAGMENT_TAG = "searchUserFragment";
    /**
     * Tab view ids; the position in this array is the tab index that is saved in state and passed
     * to switchTab.
     */
    private static final int[] TAB_IDS = new int[]{
            R.id.fl_search_thread_tab,
            R.id.fl_search_user_tab
    };
    /**
     * Index of the thread tab; any other index sends the search to the user fragment.
     */
    private static final int SEARCH_THREAD = 0;
    private int index;
    private EditText searchEditText;
    private View searchThreadView;
    private View searchThreadDivider;
    private SearchThreadFragment searchThreadFragment;
    private View searchUserView;
    private View searchUserdDivider;
    private SearchUserFragment searchUserFragment;

    public static void start(Context context){
        Intent intent = new Intent(context,SearchActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        searchThreadView = findViewById(R.id.fl_search_thread_tab);
        searchThreadView.setOnClickListener(this);
        searchThreadDivider = findViewById(R.id.search_thread_divider);
        searchUserView = findViewById(R.id.fl_search_user_tab);
        searchUserView.setOnClickListener(this);
        searchUserdDivider = findViewById(R.id.search_user_divider);
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.setSelected(true);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Only the IME search action is handled and consumed; other actions return false
                // and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    ret = true;
                }
                return ret;
            }
        });
        // On recreation, restore the tab index, reset to 0 if out of range, and look up the
        // restored fragments by tag so switchTab shows them instead of adding duplicates.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_KEY);
            if (index < 0 || index >= TAB_IDS.length) {
                index = 0;
            }
            searchThreadFragment = (SearchThreadFragment)
                    getSupportFragmentManager().findFragmentByTag(SEARCH_THREAD_FRAGMENT_TAG);
            searchUserFragment = (SearchUserFragment)
                    getSupportFragmentManager().findFragmentByTag(SEARCH_USER_FRAGMENT_TAG);
        }
        switchTab(index);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INDEX_KEY, index);
    }

    /**
     * Syncs both tabs to index. A tab is changed only when its selected flag differs from its
     * view's state, so re-selecting the active tab leaves the transaction empty and nothing is
     * committed. A fragment is created and added by tag the first time its tab is shown, and it is
     * hidden, not removed, when the tab is left, so its results are kept.
     */
    private void switchTab(int index) {
        int id = TAB_IDS[index];
        this.index = index;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        boolean selected = id == R.id.fl_search_thread_tab;
        if (selected != searchThreadView.isSelected()) {
            searchThreadView.setSelected(selected);
            searchThreadDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (searchThreadFragment != null) {
                    trans.show(searchThreadFragment);
                } else {
                    searchThreadFragment = SearchThreadFragment.newInstance();
                    trans.add(R.id.fragment_container, searchThreadFragment,
                            SEARCH_THREAD_FRAGMENT_TAG);
                }
            } else {
                if (searchThreadFragment != null) {
                    trans.hide(searchThreadFragment);
                }
            }
        }
        selected = id == R.id.fl_search_user_tab;
        if (selected != searchUserView.isSelected()) {
            searchUserView.setSelected(selected);
            searchUserdDivider.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                if (searchUserFragment != null) {
                    trans.show(searchUserFragment);
                } else {
                    searchUserFragment = SearchUserFragment.newInstance();
                    trans.add(R.id.fragment_container, searchUserFragment,
                            SEARCH_USER_FRAGMENT_TAG);
                }
            } else {
                if (searchUserFragment != null) {
                    trans.hide(searchUserFragment);
                }
            }
        }
        if (!trans.isEmpty()) {
            trans.commit();
        }
    }

    /**
     * Current query text; SearchThreadFragment reads it when it builds its first request.
     */
    public String getSearchText() {
        return searchEditText.getText().toString();
    }

    private void doSearch() {
        String keyword = getSearchText();
         if (index == SEARCH_THREAD) {
            searchThreadFragment.searchThread(keyword);
        } else {
            searchUserFragment.searchUser(keyword);
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            onBackPressed();
        } else {
            // Switching tabs clears the query field.
            searchEditText.setText(null);
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == v.getId()) {
                    switchTab(i);
                    break;
                }
            }
        }
    }
}

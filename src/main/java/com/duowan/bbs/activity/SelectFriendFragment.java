/*
 * Lists the user's friends loaded through ApiClient2 and filters them locally with a search box
 * placed in the list header. Typing filters by username, and clearing the text restores the list
 * through resetDatas. A global layout listener detects the soft keyboard opening and switches to
 * search mode: a coloured bar, a cancel button, refresh off and the activity's header hidden.
 * Cancel hides the keyboard and, after 100 ms, leaves search mode and clears the text. Picking a
 * friend sets RESULT_OK with that friend and closes the screen.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.SelectFriendAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.event.GetFriendEvent;

import java.util.ArrayList;

public class SelectFriendFragment extends BaseRecyclerViewFragment {
    private View cancelSearchView;
    private EditText searchEditText;

    public static SelectFriendFragment getInstance() {
        return new SelectFriendFragment();
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new SelectFriendAdapter(getActivity(), new SelectFriendAdapter.OnSelectFriendListener() {
            @Override
            public void selectFriend(GetFriendVar.FriendItem friendItem) {
                // A null item is ignored, so no result is set.
                if (friendItem != null) {
                    Intent data = new Intent();
                    data.putExtra(SelectFriendActivity.SELECTED_FRIEND, friendItem);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    // Back press finishes the activity with the result just set.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private View searchView;

    @Override
    public void addHeaderView() {
        super.addHeaderView();
        // The search box layout is inflated straight into headerView (attach is true), so the
        // lookups below search inside it.
        LayoutInflater.from(getActivity()).inflate(R.layout.search_box_view, headerView, true);
        searchView = headerView.findViewById(R.id.search_view);
        searchEditText = (EditText) headerView.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text filters the list; empty text restores it through resetDatas.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    doSearch();
                } else {
                    resetDatas();
                }
            }
        });
        cancelSearchView = headerView.findViewById(R.id.tv_cancel);
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The delay gives the keyboard time to hide before search mode is turned off.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleSearchViewBackground(false);
                        // Clearing the text fires afterTextChanged with empty text, which restores
                        // the full list.
                        searchEditText.setText(null);
                    }
                }, 100);
            }
        });
        headerView.setVisibility(View.VISIBLE);
        // The header starts in the unfocused look, with the cancel button hidden.
        toggleSearchViewBackground(false);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Worked example: with a root height of 1920 and a visible frame from 0 to 1000,
                // keypadHeight is 920, above 480, so search mode turns on. This listener only
                // turns search mode on; it is left only through the cancel button.
                Rect r = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = headerView.getRootView().getHeight();
                //计算键盘高度
                int keypadHeight = screenHeight - (r.bottom - r.top);
                //软键盘和状态栏高度超过屏幕的1/4就表明其弹出
                if (keypadHeight > screenHeight / 4) {
                    //软键盘弹出
                    toggleSearchViewBackground(true);
                }
            }
        });
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // Fetches the requested page; the result arrives as a GetFriendEvent.
        ApiClient2.getFriendList(0, pageIndex, readCache);
    }

    public void onEventMainThread(GetFriendEvent event) {
        if (getActivity() != null) {
            ArrayList<GetFriendVar.FriendItem> friendList = null;
            if (event.isSuccess()) {
                friendList = event.rsp.Variables.list;
            }
            ((SelectFriendActivity) getActivity()).toggleSectionViewVisibility(friendList != null && friendList.size() > 0);
            // The search header is hidden when loading failed or the list is empty.
            headerView.setVisibility(friendList != null && friendList.size() > 0 ? View.VISIBLE : View.GONE);
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, friendList, TYPE_PAGE);
        }
    }

    private void doSearch() {
        // Matching is a case-sensitive substring test on the trimmed text; text of only spaces
        // trims to "", which every username contains, so all friends stay listed.
        String key = searchEditText.getText().toString().trim();
        ArrayList<GetFriendVar.FriendItem> friendList = getDataList();
        // With no loaded friends the list is left unchanged.
        if (friendList != null && friendList.size() > 0) {
            ArrayList<GetFriendVar.FriendItem> searchList = new ArrayList<>();
            for (GetFriendVar.FriendItem friend : friendList) {
                if (friend.username.contains(key)) {
                    searchList.add(friend);
                }
            }
            setDatas(searchList);
        }
    }

    private void toggleSearchViewBackground(boolean focus) {
        // Pull-to-refresh is off while searching and comes back when search mode ends.
        setRefreshable(!focus);
        ((SelectFriendActivity) getActivity()).toggleHeaderViewVisibility(!focus);
        searchEditText.setSelected(focus);
        if (focus) {
            // Search mode uses the toolbar colour and shows the cancel button; normal mode uses
            // white and hides it.
            searchView.setBackgroundResource(R.color.toolbar_bg);
            cancelSearchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setBackgroundResource(R.color.white);
            cancelSearchView.setVisibility(View.GONE);
        }
    }

    private void hideSoftInput() {
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            InputMethodManager im = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
}

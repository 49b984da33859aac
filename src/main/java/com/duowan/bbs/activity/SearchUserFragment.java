/*
 * Shows the results of a user search in a recycler list and lets the user follow a listed user. A
 * search request goes out through ApiClient2, and its answer comes back as a SearchUserEvent,
 * which feeds the list. Tapping or following a row stores that row's item and position in fields.
 * The SubscribeUserEvent handler then reads those fields to find the row, update its follow flag
 * and redraw it. loadData builds its request from the hosting SearchActivity's text only the first
 * time; after that it reuses the request stored from the last result event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.SearchUserAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.SearchUserEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索id
 */
public class SearchUserFragment extends BaseRecyclerViewFragment {
    /**
     * Request behind the most recent result; each SearchUserEvent replaces it, so later loadData
     * calls page with the same keyword.
     */
    private SearchReq searchReq;
    private ProgressDialogFragment dialogFragment;
    /**
     * Position and item of the last row the user followed or opened; the subscribe handler checks
     * the event's uid against this item and writes is_subscribe back into it.
     */
    private int position;
    private SearchUserListVar.SearchUserItem searchUserItem;
    /**
     * Request code for the login screen opened when a follow needs login.
     */
    private static final int RC_LOGIN = 1;

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing has been typed yet, so the list starts as loaded and empty instead of showing a
        // spinner.
        super.onViewCreated(view, savedInstanceState);
        //需要填写关键字
        setLoadingState(STATE_LOADED);
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new SearchUserAdapter(getActivity(), new SearchUserAdapter.OnUserClickListener() {
            @Override
            public void onFollow(int position, SearchUserListVar.SearchUserItem userItem) {
                // Stored before the request goes out so the SubscribeUserEvent handler knows which
                // row to update.
                searchUserItem = userItem;
                SearchUserFragment.this.position = position;
                // Kept in a field so the result handler can dismiss it.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                // "on" marks a follow; the handler compares isSubscribe with "on" to choose the
                // toast and the is_subscribe value 1 or 0.
                ApiClient2.subscriberUser(userItem.uid, "on");
            }

            @Override
            public void onClick(int position, SearchUserListVar.SearchUserItem userItem) {
                searchUserItem = userItem;
                SearchUserFragment.this.position = position;
                UserCenterActivity.start(getActivity(), userItem.uid);
            }
        });
    }


    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // The first load reads the keyword from the host, which must be a SearchActivity or the
        // cast throws.
        if (searchReq == null) {
            String keyword = ((SearchActivity) getActivity()).getSearchText();
            searchReq = new SearchReq(keyword, pageIndex, "yes");
        }
        // An empty keyword makes no network call.
        if (!TextUtils.isEmpty(searchReq.keyword)) {
            ApiClient2.searchUser(searchReq.keyword, pageIndex, readCache);
        }
    }

    public void searchUser(final String keyword) {
        // The keyboard is hidden before the keyword check, so it closes even for an empty search.
        hideSoftInput();
        if (!TextUtils.isEmpty(keyword)) {
            setLoadingState(STATE_LOADING);
            // A new search always starts at page 0 with the cache allowed; the resulting
            // SearchUserEvent stores its request, so paging continues with this keyword.
            ApiClient2.searchUser(keyword, 0, true);
            // Records an analytics event carrying the logged-in user's id and the keyword, built
            // with an anonymous HashMap subclass and initializer block.
            MobclickAgent.onEvent(getContext(),"搜索页_搜索用户",new HashMap<String,String>(){{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                put("keyword",keyword);
            }});
        }
    }

    private void hideSoftInput() {
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            InputMethodManager im = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }


    public void onEventMainThread(SearchUserEvent event) {
        // A detached fragment has no activity, so late results are dropped.
        if (getActivity() != null) {
            searchReq = event.req;
            ArrayList<SearchUserListVar.SearchUserItem> userList = null;
            if (event.isSuccess()) {
                userList = event.rsp.Variables.searchresult;
            }
            // On failure the list is null; the need-login flag is read only when a response object
            // exists.
            onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, userList, TYPE_PAGE);
        }
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // The dialog is dismissed before any other check, so it closes even when the event is for
        // another user.
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }

        // The event is handled only if it is for the last tapped user and that user is not the
        // logged-in user.
        if (getActivity() != null && event.req.uid == searchUserItem.uid && searchUserItem.uid != LoginStatus.getLoginUser().getUserId()) {
            if (event.isSuccess()) {
                if (event.req.isSubscribe == "on") {
                    AppToast.makeText(getActivity(), R.string.attention_success, R.drawable.pic_success, 0).show();
                    searchUserItem.is_subscribe = 1;
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_cancel_success, R.drawable.pic_success, 0).show();
                    searchUserItem.is_subscribe = 0;
                }
                // Redraws the row at the stored position with the updated follow flag.
                updateData(position, searchUserItem);
            } else if (event.rsp != null && event.rsp.needLogin()) {
                Intent intent = LoginController.getLoginIntent(getActivity());
                startActivityForResult(intent, RC_LOGIN);
            } else {
                // A server message, when present, is shown in place of the generic failure text.
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, 0).show();
                }
            }
        }
    }
}

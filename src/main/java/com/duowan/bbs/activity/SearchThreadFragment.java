/*
 * Shows thread search results in the recycler list from BaseRecyclerViewFragment. searchThread
 * starts a query for page 0, and the reply arrives as a SearchThreadEvent. The event's request is
 * kept so later pages in loadData reuse its keyword. The list starts in the loaded state, so
 * nothing loads until the first search.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.SearchThreadAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;
import com.duowan.bbs.event.SearchThreadEvent;
import com.duowan.bbs.login.LoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchThreadFragment extends BaseRecyclerViewFragment {
    private SearchReq searchReq;



    public static SearchThreadFragment newInstance(){
        return new SearchThreadFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start as loaded so no spinner shows before any search.
        setLoadingState(STATE_LOADED);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new SearchThreadAdapter(getActivity());
    }

    @Override
    public void loadData(int pageIndex, boolean cache) {
        // The first call builds a request from the activity's search field; later calls use the
        // request saved from the last reply.
        if(searchReq == null){
            String keyword = ((SearchActivity)getActivity()).getSearchText();
            searchReq = new SearchReq(keyword, pageIndex, "yes");
        }
        // An empty keyword sends nothing.
        if(!TextUtils.isEmpty(searchReq.keyword)){
            ApiClient2.searchThread(searchReq.keyword, pageIndex, cache);
        }
    }

    /**
     * Hides the keyboard, then for a non-empty keyword shows loading, requests page 0 and logs an
     * analytics event with the user id and keyword.
     */
    public void searchThread(final String keyword) {
        hideSoftInput();
        if (!TextUtils.isEmpty(keyword)) {
            setLoadingState(STATE_LOADING);
            ApiClient2.searchThread(keyword, 0, true);
            MobclickAgent.onEvent(getContext(), "搜索页_搜索帖子", new HashMap<String, String>() {{
                put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                put("keyword", keyword);
            }});
        }
    }

    private void hideSoftInput() {
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Stores the reply's request for paging, gives the keyword to the adapter, and passes the list
     * (null on failure) and the login-needed flag to onDataLoaded.
     */
    public void onEventMainThread(SearchThreadEvent event){
        if(getActivity() != null){
            searchReq = event.req;
            ArrayList<SearchThreadListVar.SearchThreadItem> list = null;
            if(event.isSuccess()){
                list = event.rsp.Variables.searchresult;
            }
            ((SearchThreadAdapter) adapter).setKeyword(searchReq.keyword);
            onDataLoaded(event.isSuccess() , event.rsp == null ? false : event.rsp.needLogin(),
                    event.req.pageIndex, list, TYPE_PAGE);
        }
    }
}

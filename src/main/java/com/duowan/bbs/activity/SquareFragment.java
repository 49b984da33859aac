/*
 * Shows the forum index as titled groups of forums and marks the forums the user follows. Two
 * requests, the forum index and the followed list, go out through ApiClient2, and their results
 * come back as events on the main thread. Each handler stores its list in mData or mAttentions and
 * calls updateAdapter, which merges whatever is present, so the two may arrive in either order.
 * updateView then switches between the list and loadDataStateView. The fragment registers with
 * EventBus in onViewCreated and unregisters in onDestroyView, so events reach it only while its
 * view exists.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.SquareAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SquareHorizontalGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SquareFragment extends BaseFragment {

    private static final String TAG = "SquareFragment";

    private LoadDataStateView loadDataStateView;
    private AttentionSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SquareAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; updateAdapter replaces its contents in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<SquareAdapter.Group> mAdapterData = new ArrayList<>();

    private ArrayList<ForumIndexVar.Forum> mData; // 全部版块
    private ArrayList<GetAttentionListVar.AttentionForum> mAttentions; // 我的版块

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square, container, false);

        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                loadData();
            }
        });

        mRefreshLayout = (AttentionSwipeRefreshLayout) view.findViewById(R.id.square_refresh_layout);
        mRefreshLayout.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Unless the load state is 2 and there is at least one item, the child is reported
                // as not scrollable, so a downward swipe always starts a refresh.
                if (loadDataStateView.getLoadDataState() != 2 || mAdapter.getItemCount() == 0) {
                    return false;
                }

                // Uses the first attached child. At position 0 with top -12, the first row is
                // partly scrolled off, so this returns true and the swipe scrolls the list. At
                // position 0 with top 0 it returns false and the swipe refreshes.
                int pos = mLayoutManager.getPosition(mLayoutManager.getChildAt(0));
                return (pos == 0 && mLayoutManager.getChildAt(0).getTop() < 0) || pos > 0;
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        mAdapter = new SquareAdapter(getContext(), mAdapterData, new SquareHorizontalGridView.OnItemClickListener() {
            @Override
            public void onItemClick(final SquareHorizontalGridView.Item item) {
                AttentionActivity.start(getContext(), item.fid);

                MobclickAgent.onEvent(getContext(), "广场_版块", new HashMap<String, String>() {{
                    put("fid", String.valueOf(item.fid));
                }});
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.square_recycler_view);
        // Keeps up to ten offscreen rows before they are recycled.
        mRecyclerView.setItemViewCacheSize(10);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventBus.getDefault().register(this);

        // Clears data left from a previous view before STATE_LOADING is shown.
        mData = null;
        mAttentions = null;

        updateAdapter();
        updateView(LoadDataStateView.STATE_LOADING);

        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so handlers that touch this layout's
        // views stop receiving events once the view is gone.
        EventBus.getDefault().unregister(SquareFragment.this);
    }

    /**
     * Pull-to-refresh path; it differs from loadData only by passing false instead of true to
     * getForumIndex2.
     */
    private void reload() {

        ApiClient2.getForumIndex2(false);
        // The uid argument 0 matches the uid == 0 filter in the GetAttentionListEvent handler.
        ApiClient2.getAttentionList(0);
    }

    /**
     * Used for the first load and for a retry from loadDataStateView.
     */
    private void loadData() {

        ApiClient2.getForumIndex2(true);
        ApiClient2.getAttentionList(0);
    }

    public void onEventMainThread(LoginUserChangedEvent event) {
        // Dropping the old followed list and rebuilding removes the previous user's marks right
        // away while keeping the current load state.
        mAttentions = null;
        updateAdapter();
        updateView(loadDataStateView.getLoadDataState());

        // 如果登录了，就是重新加载我的版块
        if (event.loginUser.isLogin()) {
            // A logged-out user triggers no request, so the grid stays without followed marks.
            ApiClient2.getAttentionList(0);
        }

    }

    public void onEventMainThread(ForumIndexEvent event) {
        // Stops the refresh spinner on success and on failure alike.
        mRefreshLayout.setRefreshing(false);

        int loadDataState = loadDataStateView.getLoadDataState();
        if (event.isSuccess()) {
            mData = event.rsp.Variables.forums;
            updateAdapter();

            // A null or empty forum list counts as STATE_DATA_EMPTY, not as loaded.
            if (mData != null && mData.size() > 0) {
                loadDataState = LoadDataStateView.STATE_LOADED;
            } else {
                loadDataState = LoadDataStateView.STATE_DATA_EMPTY;
            }

        } else {
            // A failure becomes STATE_ERROR only during the first load. A failed refresh keeps the
            // current state and data.
            if (loadDataState == LoadDataStateView.STATE_LOADING) {
                loadDataState = LoadDataStateView.STATE_ERROR;

            }
        }
        updateView(loadDataState);
    }

    public void onEventMainThread(GetAttentionListEvent event) {
        // Only responses to uid 0 requests are taken. Failed responses are ignored, so the
        // previous marks stay.
        if (event.req.uid == 0 && event.isSuccess()) {
            mAttentions = event.rsp.Variables.forumlist;
            updateAdapter();
            updateView(loadDataStateView.getLoadDataState());
        }
    }

    private void updateAdapter() {
        // Followed forum ids go into a set for the lookups below; with no followed list, the set
        // is empty and no item is marked.
        HashSet<Integer> attentions = new HashSet<>();
        if (mAttentions != null) {
            for (GetAttentionListVar.AttentionForum item : mAttentions) {
                attentions.add(item.fid);
            }
        }
        // With no forum index yet, mAdapterData is left unchanged, which is the case when only the
        // followed list has arrived.
        if (mData != null) {
            ArrayList<SquareAdapter.Group> groups = new ArrayList<>();
            HashMap<Integer, ArrayList<SquareHorizontalGridView.Item>> forums = new HashMap<>();
            for (ForumIndexVar.Forum item : mData) {
                // A "group" entry opens a new group indexed by its fid, and any other entry joins
                // the group whose fid equals its fup. Only groups that appear earlier in mData can
                // be found, so a forum listed before its group, or under an unknown fup, is
                // dropped. Example: group 1, forum 5 with fup 1, and forum 7 with fup 9 give one
                // group holding forum 5.
                if ("group".equals(item.type)) {
                    SquareAdapter.Group group = new SquareAdapter.Group();
                    group.title = item.name;
                    group.items = new ArrayList<>();
                    groups.add(group);

                    forums.put(item.fid, group.items);
                } else {
                    ArrayList<SquareHorizontalGridView.Item> items = forums.get(item.fup);
                    if (items != null) {
                        SquareHorizontalGridView.Item v = new SquareHorizontalGridView.Item();
                        v.fid = item.fid;
                        v.icon = item.icon;
                        v.title = item.name;
                        v.attention = attentions.contains(item.fid);

                        items.add(v);
                    }
                }
            }
            // Walks backwards so removing an empty group does not shift the indices still to be
            // visited.
            for (int i = groups.size() - 1; i >= 0; --i) {
                if (groups.get(i).items.size() == 0) {
                    groups.remove(i);
                }
            }
            mAdapterData.clear();
            mAdapterData.addAll(groups);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateView(int state) {
        // Only STATE_LOADED shows the list. Every other state hides it and leaves the display to
        // loadDataStateView.
        switch (state) {
            case LoadDataStateView.STATE_LOADED:
                mRefreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mRefreshLayout.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.updateView(state);
    }

}

/*
 * Base fragment for a paged list. It shows a loading, empty or error panel in place of the list,
 * loads the first page on start, on pull-to-refresh and on retry, and asks for more when scrolling
 * stops near an end. Subclasses supply the adapter and loadData, and report each result through
 * onDataLoaded. onDataLoaded updates dataSet and the adapter, updatePage then computes the next
 * cursor and hasMore, and updateView switches panels. loadingState, loadingMore, pageIndex and
 * hasMore are the shared state that gates these steps. The view must exist before the data helpers
 * run, since they touch the views directly.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 列表控制器，包含以下功能
 * 1.  各种分页模式的分页操作.
 * 2.  数据加载成功与失败的切换.
 * 3.  数据正在加载时loading动画.
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment {
    public static final int DEFAULT_PAGE_SIZE = 30;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_DATA_EMPTY = 3;
    public static final int STATE_ERROR = 4;

    /** page-id based paging. The start value is calculated by item index. */
    public static final int TYPE_PAGE = 1;

    /** offset based paging. The next start value is the number of loaded items. */
    public static final int TYPE_CURSOR = 2;

    /**
     * Paging by message id: older items are put above the header rows and the cursor is the msgid
     * of the first item, so dataSet must hold GetChatVar.ChatItem entries or updatePage's cast
     * fails.
     */
    public static final int TYPE_ID = 3;

    /**
     * Request code passed with the login screen intent started from onDataLoaded.
     */
    private static final int RC_LOGIN = 1;

    /**
     * Expected to hold one of the STATE_ constants; updateView maps it to the visible panels.
     */
    private int loadingState;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * True while a load-more request is pending; the scroll listener starts no other until
     * onDataLoaded clears it, and setDatas sets it to block paging.
     */
    private boolean loadingMore;
    /**
     * Cursor for the next loadData call, read by pageType: page number for TYPE_PAGE, item offset
     * for TYPE_CURSOR, first item's msgid for TYPE_ID; 0 means the first page.
     */
    private int pageIndex;
    private boolean hasMore;
    /**
     * Taken from the type argument of the latest onDataLoaded, so the scroll listener knows which
     * end to watch.
     */
    private int pageType;
    /**
     * Items held by this fragment and handed to the adapter; null until the first successful load
     * and again after a login change.
     */
    private ArrayList<T> dataSet;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView loadingImageView;
    private View loadingView;
    private Button retryButton;
    private View emptyView;
    private View errorView;
    private AnimationDrawable animationDrawable;
    private View loadView;

    public ArrayList<T> getDataList() {
        return dataSet;
    }

    public BaseRecyclerViewAdapter adapter;

    public LinearLayout headerView;
    public LinearLayout footerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_recyclerview, container, false);
        headerView = (LinearLayout) view.findViewById(R.id.ll_header);
        footerView = (LinearLayout) view.findViewById(R.id.ll_footer);

        // Hooks run after headerView and footerView are found, so subclasses can add rows into
        // them.
        addHeaderView();
        addFooterView();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0 without the progress flag; the spinner is stopped
                // in onDataLoaded.
                pageIndex = 0;
                loadData(pageIndex, false);
            }
        });

        loadView = view.findViewById(R.id.load_view);
        loadingView = view.findViewById(R.id.ll_loading_view);
        loadingImageView = (ImageView) view.findViewById(R.id.iv_loading);
        emptyView = view.findViewById(R.id.ll_empty_view);
        errorView = view.findViewById(R.id.ll_error_view);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading panel again and repeats the last requested pageIndex
                // with the flag set.
                loadingState = STATE_LOADING;
                updateView();
                loadData(pageIndex, true);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging starts only from a loaded list with more data and no pending request;
                    // with a layout manager that is not a LinearLayoutManager it never starts.
                    if (loadingState == STATE_LOADED && hasMore && !loadingMore && layoutManager instanceof LinearLayoutManager) {
                        if (pageType == TYPE_ID) {
                            int firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            // For TYPE_ID, reaching the header rows at the top loads older items
                            // and shows a loading text in the header.
                            if (firstPos <= adapter.getHeaderCount()) {
                                loadingMore = true;
                                adapter.setHeader(true, getString(R.string.loading_more));
                                loadData(pageIndex, false);
                            }
                        } else {
                            int lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            // Otherwise a last visible position at or past the data count loads
                            // the next page behind a loading footer.
                            if (lastPos >= adapter.getDataCount()) {
                                loadingMore = true;

                                adapter.setFooter(true, getString(R.string.loading_more));

                                loadData(pageIndex, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so login events arrive only while the
        // view exists.
        EventBus.getDefault().register(this);

        // Reset on every view creation, since these fields survive when the fragment's view is
        // destroyed and rebuilt.
        loadingState = STATE_LOADING;
        loadingMore = false;
        hasMore = false;
        pageIndex = 0;

        updateView();
        loadData(pageIndex, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Override to change the layout; scroll paging only works with a LinearLayoutManager or a
     * subclass of it.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public void addHeaderView() {
    }

    public void addFooterView() {
    }

    private boolean hideFooter() {
        return recyclerView.getChildAt(adapter.getDataCount()).getBottom() < recyclerView.getBottom();
    }

    public abstract BaseRecyclerViewAdapter getAdapter();

    /**
     * Implementations must report each result through onDataLoaded, passing back the page they
     * loaded.
     */
    public abstract void loadData(final int pageIndex, boolean needPd);

    /**
     * Used by updatePage's hasMore checks; returning 0 makes TYPE_PAGE decide by whether the last
     * batch was non-empty.
     */
    public int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    public void setRefreshable(boolean canRefresh) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(canRefresh);
        }
    }

    /**
     * 设置加载状态并刷新视图
     */
    public void setLoadingState(int state) {
        loadingState = state;
        updateView();
    }

    /**
     * Callback for every load result; a page of 0 or 1 counts as a first page and replaces the
     * list, while a larger page appends or, for TYPE_ID, prepends.
     */
    public void onDataLoaded(boolean success, boolean isLoginError, int page, ArrayList<T> data, int type) {
        pageType = type;
        if (isLoginError) {
            // A login failure switches to the error panel only during an initial load; the login
            // screen opens either way.
            if (loadingState == STATE_LOADING) {
                loadingState = STATE_ERROR;
                updateView();
            }
            Intent intent = LoginController.getLoginIntent(getActivity());
            startActivityForResult(intent, RC_LOGIN);
        } else if (!success) {
            swipeRefreshLayout.setRefreshing(false);
            // A failed first load shows the error panel; a failed load-more keeps the list and
            // just drops the loading footer so a later scroll can retry.
            if (loadingState == STATE_LOADING) {
                loadingState = STATE_ERROR;
                updateView();
            } else if (loadingState == STATE_LOADED) {
                loadingMore = false;
                adapter.setFooter(false, null);
                updateView();
            }
        } else {
            this.pageIndex = page;
            loadingMore = false;
            if (this.pageIndex <= 1) {
                swipeRefreshLayout.setRefreshing(false);
                // A null batch keeps the previous list instead of clearing it.
                if (data != null) {
                    dataSet = data;
                }
                adapter.setDataList(dataSet);
                layoutManager.scrollToPosition(0);
                adapter.setFooter(false, null);

                // Header rows count as content, so a list with headers but no data is still shown
                // as loaded.
                if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
                    loadingState = STATE_DATA_EMPTY;
                } else {
                    loadingState = STATE_LOADED;
                }
            } else {
                if (data != null) {
                    int positionStart = 0;
                    // TYPE_ID inserts the older batch at the top, right after the header rows;
                    // other types append. Example: 30 held plus 30 new notifies 30 inserted at
                    // position 30.
                    if (type == TYPE_ID) {
                        positionStart = adapter.getHeaderCount();
                        dataSet.addAll(0, data);
                    } else {
                        positionStart = dataSet.size();
                        dataSet.addAll(data);
                    }
                    adapter.notifyItemRangeInserted(positionStart, data.size());
                }
                adapter.setFooter(false, null);
                loadingState = STATE_LOADED;
            }
            updatePage(type, data);
            updateView();
        }
    }

    /**
     * Advances pageIndex and recomputes hasMore after each success.
     */
    public void updatePage(int type, ArrayList<T> data) {
        if (type == TYPE_PAGE) {
            // A first load requested with page 0 counts as page 1. With page size 30: 30 items
            // gives 30 >= 1*30, so hasMore is true and the next page is 2; if page 2 brings 10, 40
            // < 60 ends paging.
            if (pageIndex < 1) {
                pageIndex++;
            }

            if (getPageSize() == 0) {
                hasMore = data != null && data.size() > 0;
            } else {
                hasMore = !(dataSet == null || dataSet.size() < pageIndex * getPageSize());
            }

            pageIndex++;
        } else if (type == TYPE_CURSOR) {
            if (dataSet == null) {
                hasMore = false;
                pageIndex = 0;
            } else {
                // Cursor is the item offset. Example: from 0 with 30 items, 30 >= 0+30 keeps
                // paging and the next offset is 30; another 20 gives 50 < 60, so it stops.
                hasMore = dataSet.size() >= pageIndex + getPageSize();
                pageIndex = dataSet.size();
            }
        } else if (type == TYPE_ID) {
            int pidx = pageIndex;
            if (dataSet != null && dataSet.size() != 0) {
                // The next cursor is the msgid of the first item, the oldest shown. More exists
                // while fewer items are held than getDataTotalCount, whose default of 0 means
                // never.
                pageIndex = ((GetChatVar.ChatItem) dataSet.get(0)).msgid;
                hasMore = dataSet.size() < getDataTotalCount();
            } else {
                pageIndex = 0;
                hasMore = false;
            }
            // Bottom padding of 35dp, with clipping off so rows still draw inside the padded area.
            recyclerView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 35f));
            recyclerView.setClipToPadding(false);
            adapter.toggleHeaderLoadingView(hasMore);
            // pidx is the cursor before this update; 0 marks the first load, which jumps to the
            // last row, while older-page loads keep the position.
            if (pidx == 0) {
                scrollToBottom();
            }

        }
    }

    public void scrollToBottom() {
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Override for TYPE_ID to give the total count that hasMore compares against.
     */
    public int getDataTotalCount() {
        return 0;
    }

    /**
     * Shows an outside list without touching dataSet; loadingMore stays true so scroll paging is
     * off until resetDatas rebinds dataSet and clears it.
     */
    public void setDatas(ArrayList<T> data) {
        loadingMore = true;
        adapter.setDataList(data);
        layoutManager.scrollToPosition(0);
        adapter.setFooter(false, null);

        if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
            loadingState = STATE_DATA_EMPTY;
        } else {
            loadingState = STATE_LOADED;
        }

        updateView();
    }

    public void resetDatas() {
        loadingMore = false;
        adapter.setDataList(dataSet);
        layoutManager.scrollToPosition(0);
        adapter.setFooter(false, null);

        if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
            loadingState = STATE_DATA_EMPTY;
        } else {
            loadingState = STATE_LOADED;
        }

        updateView();
    }


    /**
     * Creates dataSet on first use and binds it to the adapter, then appends and scrolls to the
     * last row.
     */
    public void insertData(T data) {
        if (dataSet == null) {
            dataSet = new ArrayList<>();
            adapter.setDataList(dataSet);
        }
        dataSet.add(data);
        adapter.notifyItemInserted(dataSet.size());
        loadingState = STATE_LOADED;
        updateView();
        scrollToBottom();
    }

    /**
     * position is an adapter position: header rows are ignored and the rest is shifted by the
     * header count, so with 1 header position 3 removes dataSet index 2.
     */
    public void removeData(int position) {
        if (position >= adapter.getHeaderCount()) {
            dataSet.remove(position - adapter.getHeaderCount());
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
            loadingState = STATE_LOADED;
            updateView();
        }
    }


    /**
     * Same header offset as removeData; positions inside the header rows are ignored.
     */
    public void updateData(int position, T data) {
        if (position >= adapter.getHeaderCount()) {
            dataSet.set((position - adapter.getHeaderCount()), data);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Loads the animation resource into the image before starting it; stopLoadingAnimation stops
     * whatever drawable the image then holds.
     */
    private void startLoadingAnimation() {
        loadingImageView.setImageResource(R.drawable.loading_view_anim);
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
    }

    private void stopLoadingAnimation() {
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.stop();
    }

    private void updateView() {
        switch (loadingState) {
            case STATE_LOADING:
                swipeRefreshLayout.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                startLoadingAnimation();
                break;
            case STATE_LOADED:
                // The loaded state hides the whole overlay but leaves its inner panels as they
                // were.
                loadView.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                stopLoadingAnimation();
                break;
            case STATE_DATA_EMPTY:
                // The empty state keeps the refresh layout visible along with the empty panel.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case STATE_ERROR:
                swipeRefreshLayout.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                break;
        }
    }

    /**
     * A login change drops the list. It reloads from the first page only when a user is now
     * logged in.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        dataSet = null;
        updateView();
        if (event.loginUser.isLogin()) {
            pageIndex = 0;
            loadData(pageIndex, true);
        }
    }
}

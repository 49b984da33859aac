/*
 * Shows one forum thread as a paged, endlessly scrolling list of posts, and handles replying,
 * favouriting, author filtering, reverse order, page jumps, sharing and re-showing edited posts.
 * Every fetch goes through loadData to ApiClient2, and results arrive asynchronously as EventBus
 * events handled by the onEventMainThread methods, which merge posts and move the page bounds and
 * header/footer spinners. The loaded window runs from mTopPageIndex downward, grows upward when
 * the list reaches its top and downward when it reaches its end. mPageMark records where each page
 * ends inside mData so the visible page can be derived. Actions that change the query clear the
 * window and refetch, and responses whose request no longer matches the current tid, quoted pid,
 * author and order are dropped.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.SendReplyEvent;
import com.duowan.bbs.event.UploadAttachEvent;
import com.duowan.bbs.event.ViewThreadEvent;
import com.duowan.bbs.event.ZanEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.CommentView;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Must be created through newInstance, since onCreate reads tid and pid from the arguments bundle
 * and getArguments() would be null otherwise; onCreateView wires the views, then onViewCreated
 * registers for events and starts the first load.
 */
public class ThreadFragment extends BaseFragment {
    private static final String TAG = "ThreadFragment";

    private static final String TID = "tid";
    private static final String PID = "pid";

    /**
     * Drives updateView: LOADING and ERROR hide the thread content behind the load-state view,
     * LOADED shows it. Once LOADED, later load failures appear as header or footer retry rows
     * instead of the full error screen.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;

    private int mTid;
    private int mPid;
    /**
     * Medium system animation duration in milliseconds, reused as the delay before the
     * post-rebuild autoLoad and before the tap-to-reload of the last page.
     */
    private int mDelayTime;

    private int mState;
    private int mFid;
    /**
     * Post to jump to; starts as the pid argument. While nonzero the server picks the page
     * (jump_quote_reply_current_page) and the response always rebuilds the list; every user-driven
     * reload sets it back to 0.
     */
    private int mQuoteReplyNoticePid;
    /**
     * 0 shows every post; otherwise holds the thread author id, and only that author's posts are
     * requested.
     */
    private int mAuthor;
    private boolean mReverseRead;
    /**
     * mTopPageIndex is the lowest page in the window; mBottomPageIndex is the page the next
     * load-more requests, capped at mTotalPage so that at the end it requests the last page again.
     */
    private int mTopPageIndex;
    private int mBottomPageIndex;
    private int mCurrentPage;
    private int mTotalPage;
    /**
     * The Auto flags allow scroll-triggered loads in each direction; the Loading flags mark a
     * request in flight so autoLoad does not send a second one. A failure turns the Auto flag off
     * until the user taps retry.
     */
    private boolean mAutoLoadMore;
    private boolean mLoadingMore;
    private boolean mAutoLoadPrev;
    private boolean mLoadingPrev;

    /**
     * Posts in display order. Adapter position is index + 1 because the adapter keeps one row
     * before the first post.
     */
    private ArrayList<ViewThreadVar.ForumPost> mData;
    private ViewThreadVar.ForumThread mThread;
    /**
     * pids already in mData; used to skip posts when a page is fetched again or arrives twice.
     */
    private HashSet<Integer> mPidSet;
    /**
     * Running post count at the end of each page: entry i is mData.size() after page i+1, with 0
     * for pages above the loaded window. Example: pages 3 and 4 loaded with 10 posts each gives
     * [0, 0, 10, 20].
     */
    private ArrayList<Integer> mPageMark;

    private LoadDataStateView mLoadDataStateView;
    private View mThreadContent;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mToolbarAuthor;
    private View mToolbarCollect;
    private View mToolbarMore;
    private CommentView mCommentView;

    private ThreadPopupMenu mPopupMenu;
    private ThreadAdapter mAdapter;
    private ThreadAdapter.Data mAdapterData;
    private LinearLayoutManager mLayoutManager;

    private ProgressDialogFragment dialogFragment;

    /**
     * Set from the compose result; when true, the refreshed page also replaces mThread, because
     * the edited post was the first floor.
     */
    private boolean mEditFirst;

    /**
     * pid of the post just edited, matched against mData when the loadAfterEdit response arrives;
     * 0 when the result carried none.
     */
    private int mEditPid;

    /**
     * Stores the thread id and the post to jump to (0 for none) in the arguments bundle, which
     * survives fragment re-creation.
     */
    public static ThreadFragment newInstance(int tid, int pid) {
        ThreadFragment f = new ThreadFragment();
        Bundle args = new Bundle();
        args.putInt(TID, tid);
        args.putInt(PID, pid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTid = getArguments().getInt(TID);
        mPid = getArguments().getInt(PID);
        mDelayTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thread, container, false);

        ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                mCommentView.resetCommentView();
                getActivity().onBackPressed();
            }
        });

        mLoadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        mLoadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                mState = STATE_LOADING;
                updateView();
                loadData(mBottomPageIndex);
            }
        });

        mThreadContent = view.findViewById(R.id.thread_content);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_refresh_layout);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mQuoteReplyNoticePid = 0;
                loadData(1, false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.thread_recycler_view);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mCommentView.isReset()) {
                    mCommentView.resetCommentView();
                }
                return false;
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mState == STATE_LOADED) {
                    autoLoad();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateCurrentPage();
            }
        });

        mAdapterData = new ThreadAdapter.Data();
        mAdapter = new ThreadAdapter(getActivity(), mAdapterData);
        mRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.thread_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentView.resetCommentView();
                getActivity().onBackPressed();
            }
        });

        mToolbarAuthor = view.findViewById(R.id.thread_toolbar_author);
        mToolbarAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCommentView.resetCommentView();
                // Needs a loaded thread; toggles between all posts and the thread author's posts.
                if (mState == STATE_LOADED && mThread != null && mData != null) {
                    mQuoteReplyNoticePid = 0;
                    if (mAuthor == 0) {
                        try {
                            mAuthor = mThread.authorid;
                        } catch (NumberFormatException e) {
                            return;
                        }
                    } else {
                        mAuthor = 0;
                    }
                    // Resets the window to an empty page 1. mLoadingMore is set to true so
                    // autoLoad will not send a second request while this one is in flight, and the
                    // footer shows a spinner. With mData empty, the response takes the
                    // full-rebuild path.
                    mTopPageIndex = 1;
                    mBottomPageIndex = 1;
                    mCurrentPage = 1;
                    mTotalPage = 1;
                    mAutoLoadMore = true;
                    mLoadingMore = true;
                    mAutoLoadPrev = false;
                    mLoadingPrev = false;
                    mData.clear();
                    mPidSet.clear();
                    mPageMark.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setFooter(true, null, null);
                    mAdapter.setHeader(false, false, null, null);
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                    updateView();
                    loadData(mBottomPageIndex);

                    // The event name is chosen from the new mAuthor, so it records the mode the
                    // user switched to.
                    MobclickAgent.onEvent(getContext(), mAuthor != 0 ? "帖子详情页_只看楼主" : "帖子详情页_取消只看楼主", new HashMap<String, String>() {{
                        put("tid", String.valueOf(mTid));
                    }});
                }
            }
        });

        mToolbarCollect = view.findViewById(R.id.thread_toolbar_collect);
        mToolbarCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentView.resetCommentView();
                if (mState == STATE_LOADED && mThread != null) {
                    if (!LoginStatus.getLoginUser().isLogin()) {
                        startActivity(LoginController.getLoginIntent(getActivity()));
                    } else {
                        // Requests the opposite of the current favour_status. The toggle changes
                        // only when FavorThreadEvent succeeds, so this updateView just redraws the
                        // current state.
                        if (mThread.favour_status != 0) {
                            ApiClient2.favorThread(mTid, false);
                        } else {
                            ApiClient2.favorThread(mTid, true);
                        }

                        updateView();


                        // favour_status still holds the old value here, so the event name matches
                        // the action just requested.
                        MobclickAgent.onEvent(getContext(), mThread.favour_status != 0 ? "帖子详情页_取消收藏" : "帖子详情页_收藏", new HashMap<String, String>() {{
                            put("tid", String.valueOf(mTid));
                        }});
                    }
                }
            }
        });

        mToolbarMore = view.findViewById(R.id.thread_toolbar_more);
        mToolbarMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_LOADED) {
                    mCommentView.resetCommentView();
                    showPopupMenu();

                    MobclickAgent.onEvent(getContext(), "帖子详情页_更多", new HashMap<String, String>() {{
                        put("tid", String.valueOf(mTid));
                    }});
                }
            }
        });

        mCommentView = (CommentView) view.findViewById(R.id.comment_view);
        mCommentView.setOnCommentListener(new CommentView.OnCommentListener() {
            @Override
            public void onComment() {
                if (!LoginStatus.getLoginUser().isLogin()) {
                    startActivity(LoginController.getLoginIntent(getActivity()));
                } else {
                    dialogFragment = ProgressDialogFragment.newInstance();
                    dialogFragment.showDialog(getActivity());
                    ArrayList<ImageItem> attachlist = mCommentView.getSelectedPicList();
                    if (attachlist != null && attachlist.size() > 0) {
                        ApiClient2.uploadAttach(attachlist, new ApiClient2.Listener<UploadAttachEvent>() {


                            @Override
                            public void onResult(UploadAttachEvent result) {
                                ThreadFragment.this.onEventMainThread(result);
                            }
                        });
                    } else {
                        publishReply(null);
                    }

                    MobclickAgent.onEvent(getContext(), "帖子详情页_发送", new HashMap<String, String>() {{
                        put("tid", String.valueOf(mTid));
                    }});
                }
            }
        });

        mCommentView.setOnSelectPageListener(new CommentView.OnSelectPageListener() {
            @Override
            public void onSelectd(int page) {
                if (mState == STATE_LOADED && mThread != null && mData != null) {
                    mQuoteReplyNoticePid = 0;
                    mTopPageIndex = page;
                    mBottomPageIndex = page;
                    mCurrentPage = page;
                    mAutoLoadMore = true;
                    mLoadingMore = true;
                    mAutoLoadPrev = false;
                    mLoadingPrev = false;
                    mData.clear();
                    mPidSet.clear();
                    mPageMark.clear();
                    for (int i = 0; i < page - 1; i++) {
                        mPageMark.add(0);
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setFooter(true, null, null);
                    mAdapter.setHeader(false, false, null, null);
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                    updateView();
                    loadData(mBottomPageIndex);

                    MobclickAgent.onEvent(getContext(), "帖子详情页_跳页", new HashMap<String, String>() {{
                        put("tid", String.valueOf(mTid));
                    }});
                }
            }
        });

        return view;
    }

    /**
     * Sends the comment text with the forum id from the last successful load (0 until one
     * arrives). attachIds is null when no pictures were uploaded.
     */
    private void publishReply(ArrayList<String> attachIds) {
        String reply = mCommentView.getText().toString();
        ApiClient2.publishReply(new SendReplyReq(reply,mFid, mTid, attachIds));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // the views the handlers use exist.
        EventBus.getDefault().register(this);

        // Initial state: nothing loaded, with the quote jump taken from the pid argument so the
        // first response can scroll to that post.
        mState = STATE_LOADING;
        mFid = 0;
        mQuoteReplyNoticePid = mPid;
        mAuthor = 0;
        mReverseRead = false;
        mTopPageIndex = 1;
        mBottomPageIndex = 1;
        mCurrentPage = 1;
        mTotalPage = 1;
        mAutoLoadMore = true;
        mLoadingMore = false;
        mAutoLoadPrev = false;
        mLoadingPrev = false;
        mThread = null;
        mData = null;
        mPidSet = null;
        mPageMark = null;
        updateView();
        loadData(mBottomPageIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SelectPicActivity.REQUEST_CODE) {
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                mCommentView.addPic(selectedPicList);
            } else if (requestCode == SelectFriendActivity.REQUEST_CODE){
                GetFriendVar.FriendItem friendItem = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                mCommentView.atFriend(friendItem);
            } else if(requestCode == ComposeThreadActivity.REQUEST_CODE) {
                mState = STATE_LOADED;

                updateView();
                int first;
                if (data == null) { // 没有返回数据时按首楼处理
                    first = 1;
                } else {
                    first = data.getIntExtra("first", 0);
                }
                mEditPid = data != null ? data.getIntExtra("pid", 0) : 0;
                // The first floor is always on page 1.
                if (first != 0) {
                    mEditFirst = true;
                    loadData(1, false, true);
                } else {
                    mEditFirst = false;
                    // Finds the edited post's index (mData.size() when absent) and maps it to a
                    // page as updateCurrentPage does: the first mPageMark entry above the index,
                    // clamped to 1..size. Example: index 12 with marks [10, 20] stops at i = 1 and
                    // reloads page 2.
                    if (mData != null && mEditPid > 0) {
                        int pos = 0;
                        for (ViewThreadVar.ForumPost post : mData) {
                            if (post.pid == mEditPid) {
                                break;
                            }
                            pos ++;
                        }
                        int i = 0;
                        for (; i < mPageMark.size() && pos >= mPageMark.get(i); i++) {
                        }
                        int page = Math.max(Math.min(i + 1, mPageMark.size()), 1);
                        loadData(page, false, true);
                    }
                }
            }
        }
    }

    /**
     * Sends at most one load per direction: load-more when the last adapter row is visible,
     * previous page when row 0 is visible. Both clear the quote jump so the response passes the
     * handler's page checks. Both set their Loading flag first so repeated idle scrolls do not
     * duplicate requests.
     */
    private void autoLoad() {
        if ((mAutoLoadMore && !mLoadingMore)) {
            int pos = mLayoutManager.findLastVisibleItemPosition();
            if (pos >= mAdapter.getItemCount() - 1) {
                mQuoteReplyNoticePid = 0;
                mLoadingMore = true;
                mAdapter.setFooter(true, null, null);
                loadData(mBottomPageIndex);
            }
        }
        if (mAutoLoadPrev && !mLoadingPrev) {
            int pos = mLayoutManager.findFirstVisibleItemPosition();
            if (pos == 0) {
                mQuoteReplyNoticePid = 0;
                mLoadingPrev = true;
                mAdapter.setHeader(true, true, null, null);
                // The previous page is fetched without the cache; mAutoLoadPrev is only true when
                // mTopPageIndex > 1, so this asks for a real earlier page.
                loadData(Math.max(mTopPageIndex - 1, 1), false);
            }
        }
    }

    /**
     * Default path: the cache may be used.
     */
    private void loadData(int page) {
        loadData(page, true);
    }

    private void loadData(int page, boolean readCache) {
        loadData(page, readCache, false);
    }

    /**
     * The request carries the current quote pid, author filter and order.
     * onEventMainThread(ViewThreadEvent) compares them with these fields on arrival, so changing
     * any of them first makes that response be ignored.
     */
    private void loadData(int page, boolean readCache, boolean loadAfterEdit) {
        ApiClient2.getReplyList2(mTid, mQuoteReplyNoticePid, mAuthor, mReverseRead, page, readCache, loadAfterEdit);
    }

    /**
     * Derives the page at the top of the screen. It subtracts 1 for the adapter row before the
     * posts, finds the first mPageMark entry above that index, and clamps the page to
     * 1..mPageMark.size(). Example: marks [10, 20] and first visible row 15 give index 14, i = 1,
     * page 2. updateView runs only when the page changes.
     */
    private void updateCurrentPage() {
        int pos = mLayoutManager.findFirstVisibleItemPosition();
        pos = Math.max(pos - 1, 0);
        int i = 0;
        for (; i < mPageMark.size() && pos >= mPageMark.get(i); i++) {
        }
        int page = Math.max(Math.min(i + 1, mPageMark.size()), 1);
        if (mCurrentPage != page) {
            mCurrentPage = page;
            updateView();
        }
    }

    /**
     * EventBus delivers this on the main thread. Edit refreshes are handled first. Any other
     * response is accepted only for the current query: tid, quote pid, author and order must
     * match, and it must be a quote jump, the page just above the window, or the current bottom
     * page.
     */
    public void onEventMainThread(ViewThreadEvent event) {
        if (event.req.loadAfterEdit) { // 编辑回复后重新获取列表，替换并定位到被编辑的楼层
            // When the edited post is absent, position ends at mData.size() and nothing changes.
            // Otherwise the fetched post with the same pid replaces it, and that row is refreshed
            // and scrolled to, using the +1 adapter offset.
            if (!event.isSuccess() || mData == null || mData.size() <= 0) {
                return;
            } else {
                int position = 0;
                for (ViewThreadVar.ForumPost post : mData) {
                    if (post.pid == mEditPid) {
                        break;
                    }
                    position++;
                }
                if (position >= 0 && position < mData.size()) {
                    for (ViewThreadVar.ForumPost post : event.rsp.Variables.postlist) {
                        if (post.pid == mEditPid) {
                            mData.set(position, post);
                            break;
                        }
                    }
                    if (mEditFirst) {
                        mThread = event.rsp.Variables.thread;
                        mAdapterData.thread = mThread;
                    }
                    mAdapterData.posts = mData;
                    mAdapter.notifyItemChanged(position + 1);
                    mLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                }
            }
        } else if(event.req.tid == mTid && event.req.quoteReplyNoticePid == mQuoteReplyNoticePid && event.req.author == mAuthor && event.req.reverseRead == mReverseRead && (event.req.quoteReplyNoticePid != 0 || event.req.pageIndex == Math.max(mTopPageIndex - 1, 1) || event.req.pageIndex == mBottomPageIndex)) {
            // Stops the pull-to-refresh spinner for quote jumps and for the top-side page. For a
            // window starting at page 1 that page is 1 itself, which is what a refresh requests.
            if(event.req.quoteReplyNoticePid != 0 || event.req.pageIndex == Math.max(mTopPageIndex - 1, 1)) {
                mRefreshLayout.setRefreshing(false);
            }
            if (!event.isSuccess()) {
                // A thread_nonexistence message closes the activity. Before anything has loaded,
                // the whole screen switches to the error view. Once loaded, the failing direction
                // gets a retry row and its auto-load is switched off, so scrolling does not keep
                // re-requesting.
                if (event.rsp != null && event.rsp.Message != null && !TextUtils.isEmpty(event.rsp.Message.messagestr)) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, 0).show();
                }
                if (event.rsp != null && event.rsp.Message != null && "thread_nonexistence".equals(event.rsp.Message.messageval)) {
                    getActivity().finish();
                } else if (mState == STATE_LOADING) {
                    mState = STATE_ERROR;
                    updateView();
                } else if (mState == STATE_LOADED) {
                    // A failure of the page above the window is told apart from a bottom failure
                    // by its page index.
                    if (mTopPageIndex > 1 && event.req.pageIndex == mTopPageIndex - 1) {
                        mAutoLoadPrev = false;
                        mLoadingPrev = false;
                        mAdapter.setHeader(true, false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLoadingPrev = true;
                                mAdapter.setHeader(true, true, null, null);
                                loadData(Math.max(mTopPageIndex - 1, 1), false);
                            }
                        });
                    } else {
                        mAutoLoadMore = false;
                        mLoadingMore = false;
                        mAdapter.setFooter(false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mLoadingMore = true;
                                mAdapter.setFooter(true, null, null);
                                loadData(mBottomPageIndex);
                            }
                        });
                    }
                    updateView();
                }
            } else {
                mState = STATE_LOADED;
                mFid = event.rsp.Variables.fid;
                int page = event.req.pageIndex;
                // For a quote jump, the page chosen by the server replaces the requested one.
                if (event.req.quoteReplyNoticePid != 0) {
                    page = event.rsp.Variables.jump_quote_reply_current_page;
                }
                mTotalPage = event.rsp.Variables.totalpage;
                // Rebuilds everything when the response is page 1 of a window starting at 1 (a
                // refresh), a quote jump, or the first data after a reset or an empty load.
                if (page == 1 && mTopPageIndex == 1 || event.req.quoteReplyNoticePid != 0 || mData == null
                        || mData.size() == 0) {
                    mThread = event.rsp.Variables.thread;
                    mData = new ArrayList<ViewThreadVar.ForumPost>();
                    mPidSet = new HashSet<Integer>();
                    if (event.rsp.Variables.postlist != null) {
                        mData.addAll(event.rsp.Variables.postlist);
                        for (ViewThreadVar.ForumPost post : event.rsp.Variables.postlist) {
                            mPidSet.add(post.pid);
                        }
                    }
                    mTopPageIndex = page;
                    // Example: page 3 of 5 gives top 3, bottom 4 and mPageMark [0, 0, n] for n
                    // posts.
                    mBottomPageIndex = Math.min(page + 1, mTotalPage);
                    mCurrentPage = page;
                    mPageMark = new ArrayList<Integer>();
                    for (int i = 0; i < page - 1; i++) {
                        mPageMark.add(0);
                    }
                    mPageMark.add(mData.size());
                    mAdapterData.thread = mThread;
                    mAdapterData.posts = mData;
                    mAdapter.notifyDataSetChanged();
                    // Keeps the first visible row and its pixel offset so a rebuild does not jump.
                    // Row 0 is the row before the posts, so a list at the very top is placed on
                    // the first post instead.
                    int index = mLayoutManager.findFirstVisibleItemPosition();
                    int offet;
                    if (index < 1) {
                        index = 1;
                        offet = 0;
                    } else if (mLayoutManager.getChildCount() > 0) {
                        offet = mLayoutManager.getChildAt(0).getTop();
                    } else {
                        offet = 0;
                    }
                    // For a quote jump, the target post is scrolled to the top when it is in the
                    // page.
                    if (event.req.quoteReplyNoticePid != 0) {
                        int pos = 0;
                        for (ViewThreadVar.ForumPost post : mData) {
                            if (post.pid == event.req.quoteReplyNoticePid) {
                                break;
                            }
                            pos++;
                        }
                        if (pos < mData.size()) {
                            index = 1 + pos;
                            offet = 0;
                        }
                    }
                    mLayoutManager.scrollToPositionWithOffset(index, offet);
                    // Once the layout settles, autoLoad runs once, so a page too short to fill the
                    // screen still pulls in neighbouring pages without any scroll event.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoLoad();
                        }
                    }, mDelayTime);
                } else if (page == mTopPageIndex - 1) {
                    // Prepends only unseen posts and restores the scroll, so the post at row 1
                    // keeps its pixel offset while new rows go above it. Marks from this page
                    // onward shift by the count. Example: marks [0, 0, 10] with top 3 and 10 new
                    // posts on page 2 become [0, 10, 20].
                    int count = 0;
                    if (event.rsp.Variables.postlist != null) {
                        ArrayList<ViewThreadVar.ForumPost> list = new ArrayList<ViewThreadVar.ForumPost>();
                        for (ViewThreadVar.ForumPost postR : event.rsp.Variables.postlist) {
                            boolean found = true;
                            if (!mPidSet.add(postR.pid)) {
                                found = false;
                            }
                            if (found) {
                                list.add(postR);
                            }
                        }
                        count = list.size();
                        if (list.size() > 0) {
                            mData.addAll(0, list);
                            // Captured before notifyItemRangeInserted so it reflects the layout
                            // before the insert.
                            int offset = mLayoutManager.getChildAt(1).getTop();
                            mAdapter.notifyItemRangeInserted(1, list.size());
                            mLayoutManager.scrollToPositionWithOffset(list.size() + 1, offset);
                        }
                    }
                    mTopPageIndex = page;
                    for (int i = page - 1; i < mPageMark.size(); i++) {
                        mPageMark.set(i, mPageMark.get(i) + count);
                    }
                } else {
                    // Appends unseen posts. When the page already has a mark (the last page
                    // fetched again), that mark becomes the new mData.size() and any later marks
                    // are removed. A new page adds a mark. Example: marks [10] with page 1
                    // refetched holding 2 new replies gives [12].
                    int start = mData.size();
                    if (event.rsp.Variables.postlist != null) {
                        for (ViewThreadVar.ForumPost postR : event.rsp.Variables.postlist) {
                            boolean found = true;
                            if (!mPidSet.add(postR.pid)) {
                                found = false;
                            }
                            if (found) {
                                mData.add(postR);

                            }
                        }
                        if (mData.size() - start > 0) {
                            mAdapter.notifyItemRangeInserted(1 + start, mData.size() - start);
                        }
                    }
                    mBottomPageIndex = Math.min(page + 1, mTotalPage);
                    if (page - 1 < mPageMark.size()) {
                        for (int i = mPageMark.size() - 1; i >= page; i--) {
                            mPageMark.remove(i);
                        }
                        mPageMark.set(page - 1, mData.size());
                    } else {
                        mPageMark.add(mData.size());
                    }
                }
                // page equals the top after a rebuild or a prepend. This clears the previous-page
                // spinner and re-enables upward loading only when earlier pages exist.
                if (page == mTopPageIndex) {
                    mLoadingPrev = false;
                    mAutoLoadPrev = mTopPageIndex > 1;
                    mAdapter.setHeader(mTopPageIndex > 1, false, null, null);
                }
                // The bottom load has finished when this page leads to the current bottom index.
                // More pages remain while there are fewer marks than mTotalPage. Otherwise
                // auto-load stops, and in normal order the footer offers a tap that refetches the
                // last page after the animation delay, so newer replies on it can be appended.
                if (Math.min(page + 1, mTotalPage) == mBottomPageIndex) {
                    mLoadingMore = false;
                    if (mPageMark.size() < mTotalPage) {
                        mAutoLoadMore = true;
                        mAdapter.setFooter(false, null, null);
                    } else {
                        mAutoLoadMore = false;
                        if (mReverseRead) {
                            mAdapter.setFooter(false, getString(R.string.all_loaded), null);
                        } else {
                            mAdapter.setFooter(false, getString(R.string.no_more_data), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mLoadingMore = true;
                                    mAdapter.setFooter(true, null, null);
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadData(mBottomPageIndex);
                                        }
                                    }, mDelayTime);
                                }
                            });
                        }
                    }
                }
                updateView();
            }
        }
    }

    /**
     * Called directly by the upload listener in onComment. Success goes on to publishReply with
     * the returned ids and keeps the dialog up. Failure dismisses the dialog and shows the server
     * message or a generic failure toast.
     */
    public void onEventMainThread(UploadAttachEvent event) {
        if (event.isSuccessed) {
            publishReply(event.attachIds);
        } else {
            if (dialogFragment != null ) {
                dialogFragment.dismissDialog();
            }
            if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
            } else {
                AppToast.makeText(getActivity(), "回复失败", R.drawable.pic_failed, 0).show();
            }
        }
    }

    /**
     * Dismisses the progress dialog for every reply result, before the tid check. After success
     * the input is cleared. Only a single-page thread is fetched again (bottom page, no cache), so
     * the new reply appears through the append path; longer threads are left as they are.
     */
    public void onEventMainThread(SendReplyEvent event) {
        if (dialogFragment != null ) {
            dialogFragment.dismissDialog();
        }
        if (event.req.tid == mTid) {
            if (!event.isSuccess()) {
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
                } else if (event.e != null) {
                    AppToast.makeText(getActivity(), "回复失败", R.drawable.pic_failed, 0).show();
                }
            } else {
                AppToast.makeText(getActivity(), "回复成功", R.drawable.pic_success, 0).show();
                mCommentView.clear();
                if (mTotalPage == 1) { // 只有一页时重新获取数据
                    loadData(mBottomPageIndex, false);
                }
            }
        }
    }

    /**
     * Only a successful result changes favour_status, and then to the requested value, after which
     * updateView redraws the collect toggle.
     */
    public void onEventMainThread(FavorThreadEvent event) {
        if (event.req.tid == mTid) {
            if (!event.isSuccess()) {
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0)
                            .show();
                } else if (event.e != null) {
                    AppToast.makeText(getActivity(), event.req.favor ? "收藏失败" : "取消收藏失败", R.drawable.pic_failed, 0)
                            .show();
                }
            } else {
                AppToast.makeText(getActivity(), event.req.favor ? "收藏成功" : "取消收藏成功", R.drawable.pic_success, 0).show();

                mThread.favour_status = event.req.favor ? 1 : 0;
                updateView();
            }
        }
    }

    /**
     * Returns early once the fragment is detached. Success marks the post liked through the
     * adapter. A failure toast is shown only when the server did not report a duplicate and the
     * fragment is resumed and visible.
     */
    public void onEventMainThread(ZanEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.req.tid == mTid) {
            if (event.isSuccess()) {
                mAdapter.zanThread(event.req.pid);
            } else if (!event.isDuplicate() && isResumed() && isVisible()) {
                AppToast.makeText(getActivity(), "点赞失败", R.drawable.pic_failed, 0).show();
            }
        }
    }

    /**
     * Same detach guard as the like handler; reports for other threads are ignored.
     */
    public void onEventMainThread(ReportThreadEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.req.tid == mTid) {
            if (event.isSuccess()) {
                AppToast.makeText(getActivity(), "举报成功", R.drawable.pic_success, 0).show();
            } else {
                AppToast.makeText(getActivity(), "举报失败", R.drawable.pic_failed, 0).show();
            }
        }
    }

    /**
     * Maps mState to the load-state view and the content visibility. Pull-to-refresh is enabled
     * only while the window starts at page 1, since a refresh rebuilds from page 1.
     */
    private void updateView() {
        switch (mState) {
            case STATE_LOADING:
                mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
                mThreadContent.setVisibility(View.GONE);
                break;
            case STATE_LOADED:
                mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADED);
                mThreadContent.setVisibility(View.VISIBLE);
                mRefreshLayout.setEnabled(mTopPageIndex == 1);
                updateDataView();
                break;
            case STATE_ERROR:
                mLoadDataStateView.updateView(LoadDataStateView.STATE_ERROR);
                mThreadContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Pushes the current and total page to the comment view's page control, and sets the selected
     * state of the author and collect toggles.
     */
    private void updateDataView() {
        mCommentView.setPage(mCurrentPage, mTotalPage);
        mToolbarAuthor.setSelected(mAuthor != 0);
        mToolbarCollect.setSelected(mThread != null && mThread.favour_status != 0);
    }

    /**
     * Replaces any open menu. Reverse-read resets the window the same way the author toggle does,
     * with mReverseRead flipped; the event name reflects the new order.
     */
    private void showPopupMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        mPopupMenu = new ThreadPopupMenu(getActivity(), !mReverseRead, new ThreadPopupMenu.OnItemClickListener() {
            @Override
            public void onClick(int id) {
                mPopupMenu.dismiss();
                switch (id) {
                    case ThreadPopupMenu.REVERSE_READ:
                        if (mData != null) {
                            mQuoteReplyNoticePid = 0;
                            mReverseRead = !mReverseRead;
                            mTopPageIndex = 1;
                            mBottomPageIndex = 1;
                            mCurrentPage = 1;
                            mAutoLoadMore = true;
                            mLoadingMore = true;
                            mAutoLoadPrev = false;
                            mLoadingPrev = false;
                            mData.clear();
                            mPidSet.clear();
                            mPageMark.clear();
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setFooter(true, null, null);
                            mAdapter.setHeader(false, false, null, null);
                            mLayoutManager.scrollToPositionWithOffset(0, 0);
                            updateView();
                            loadData(mBottomPageIndex);


                            MobclickAgent.onEvent(getContext(), mReverseRead ? "帖子详情页_倒序查看" : "帖子详情页_顺序查看", new HashMap<String, String>() {{
                                put("tid", String.valueOf(mTid));
                            }});
                        }
                        break;
                    case ThreadPopupMenu.SHARE:
                        startShare();

                        MobclickAgent.onEvent(getContext(), "帖子详情页_分享", new HashMap<String, String>() {{
                            put("tid", String.valueOf(mTid));
                        }});
                        break;
                }
            }
        }, null);
        mPopupMenu.show(mToolbarMore);
    }

    /**
     * Builds the share link by formatting URLs.THREAD_URL with the loaded thread's id, and uses
     * its subject as the title.
     */
    private void startShare() {
        String title = mThread.subject;
        String url = String.format(URLs.THREAD_URL, mThread.tid);
        ShareActivity.start(getActivity(), title, "", url, null);
    }
}

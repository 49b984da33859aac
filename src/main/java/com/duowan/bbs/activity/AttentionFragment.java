/*
 * Shows one forum's thread list under a collapsing header, with tabs for all threads, 24-hour hot
 * threads, news and videos, plus a toolbar, a filter bar and a compose button. With a requested
 * fid of 0 it runs in followed mode: it first fetches the user's followed-forum list, picks a
 * forum from it, and then fetches that forum's posts; with a nonzero fid it loads that forum
 * directly. Requests go out through ApiClient2, and replies come back as EventBus events to the
 * onEventMainThread handlers. Those handlers compare each reply's request against the current
 * mFid, filter flags and page index, so replies to an earlier selection are dropped. updateView
 * and updateHeaderViewLayout redraw from the load state and from mScrollY, which the scroll
 * listener keeps current. The fragment is registered on the bus in onViewCreated and unregistered
 * in onDestroyView.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.activity.MainActivity;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.Attention24hAdapter;
import com.duowan.bbs.adapter.AttentionAdapter;
import com.duowan.bbs.adapter.AttentionNewsAdapter;
import com.duowan.bbs.adapter.AttentionVideoAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.AttentionEvent;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.ForumDisplayEvent;
import com.duowan.bbs.event.ForumDisplayNewsEvent;
import com.duowan.bbs.event.ForumDisplayVideosEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.event.MessageCountEvent;
import com.duowan.bbs.event.SignEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.AttentionFilterView;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Most selection state lives in plain fields: mFid plus mTypeId, mDigest, mRecommend,
 * mOrderBySubject and mPageIndex. Each handler that switches forum or filter resets the same group
 * of fields and lists before calling loadData, so the next reply matches the new key.
 */
public class AttentionFragment extends BaseFragment {

    /**
     * A fid of 0 selects followed mode, where the forum shown comes from the user's followed list
     * rather than from the caller.
     */
    public static AttentionFragment newInstance() {
        return newInstance(0);
    }

    /**
     * The fid is stored under the FID argument key and read back in onAttach as mRequestedFid. A
     * nonzero value fixes the forum: the attention list is never applied, the tip view never
     * shows, and login changes do not reset the page.
     */
    public static AttentionFragment newInstance(int fid) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(FID, fid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments is non-null only when the fragment is built through newInstance, which is
        // the sole place shown that sets arguments.
        mRequestedFid = getArguments().getInt(FID);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // The touch slop is the smallest per-frame scroll that toggles MainActivity's tab bar, and
        // the minimum fling velocity is the upward speed the back-to-top helper must sustain.
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlyingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attention, container, false);
        // Swipe-back finishing is wired only when the host is AttentionActivity; the cast assumes
        // the layout's root view is a SwipeBackView.
        if (getActivity() instanceof AttentionActivity) {
            ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().finish();
                }
            });
        }

        mContainer = (AttentionSwipeRefreshLayout) view.findViewById(R.id.attention_container);
        // Pull-to-refresh may start only when the list is not reported as scrolled. While data is
        // loaded, any nonzero mScrollY counts as scrolled; in any other state the child is never
        // reported as scrolled.
        mContainer.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                return loadDataStateView.getLoadDataState() == LoadDataStateView.STATE_LOADED && mScrollY != 0;
            }
        });
        // Refresh goes through reload, which asks for page 1 of the current tab, while retry and
        // load-more go through loadData, which asks for mPageIndex.
        mContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        // Retry calls loadData, so in followed mode with no attention list yet it re-requests the
        // list rather than posts.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                loadData();
            }
        });

        mTipView = view.findViewById(R.id.tip_view);
        mTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipView();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.attention_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging applies only on the all-threads tab: the 24h list arrives with page 1 and
                // the news and video lists are fetched whole. The mForum check keeps paging off
                // until a first page has loaded, and mLoadingMore blocks a second request until
                // ForumDisplayEvent clears it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mForum != null && !mLoadingMore && mSelectedTab != AttentionFilterView.TAB_24H && mSelectedTab != AttentionFilterView.TAB_NEWS && mSelectedTab != AttentionFilterView.TAB_VIDEO) {
                    int pos = mLayoutManager.findLastVisibleItemPosition();
                    // Fires once the last visible position reaches the adapter's final position.
                    // loadData then requests mPageIndex, which the page-1 handler has already
                    // advanced to 2.
                    if (pos >= mAdapter.getItemCount() - 1) {
                        // load more data
                        mLoadingMore = true;
                        mAdapter.setFooter(true, null);
                        loadData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every nonzero dy updates mScrollY, but only a step of at least the touch slop
                // toggles the tab bar: dy < 0 (moving toward the top) shows it and dy > 0 hides
                // it.
                if (dy != 0) {
                    if (Math.abs(dy) >= mTouchSlop) {
                        setTabVisible(dy < 0, true);
                    }

                    // While item 0 is the first child, mScrollY is the distance it has moved up
                    // past the top padding. For example, padding 300 and child top 180 give 120.
                    // Once item 0 has left the screen, mScrollY is held at the padding value, so
                    // the header stops moving.
                    int pos = mLayoutManager.getPosition(mLayoutManager.getChildAt(0));
                    if (pos == 0) {
                        mScrollY = mRecyclerView.getPaddingTop() - mLayoutManager.getChildAt(0).getTop();
                    } else {
                        mScrollY = mRecyclerView.getPaddingTop();
                    }
                    updateHeaderViewLayout();
                }
            }
        });
        // The back-to-top helper is a second scroll listener with its own timing state,
        // independent of the listener above.
        mTipsBackToTopHelper = new TipsBackToTopHelper();
        mRecyclerView.addOnScrollListener(mTipsBackToTopHelper);
        // The adapter is given mData. The fragment later clears and refills mData itself and then
        // notifies this adapter.
        mAdapter = new AttentionAdapter(getActivity(), mData, new AttentionAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                final int tid = mAdapter.getItem(position).tid;
                ThreadActivity.start(AttentionFragment.this.getActivity(), tid);
                // Analytics events are sent with the forum id and thread id; each double-brace map
                // is an anonymous HashMap subclass that captures the fragment.
                MobclickAgent.onEvent(getContext(), "帖子列表页_全部帖子_帖子", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                        put("tid", String.valueOf(tid));
                    }
                });
            }
        });

        // The 24h adapter is backed by m24hData, which is filled from the same page-1 reply as the
        // thread list.
        m24hAdapter = new Attention24hAdapter(getActivity(), m24hData, new Attention24hAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                final int tid = m24hAdapter.getItem(position).tid;
                ThreadActivity.start(AttentionFragment.this.getActivity(), tid);
                MobclickAgent.onEvent(getContext(), "帖子列表页_24h热帖_帖子", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                        put("tid", String.valueOf(tid));
                    }
                });
            }
        });

        // News items open their link in WebActivity with no title; the link is also sent in the
        // analytics event.
        mNewsAdapter = new AttentionNewsAdapter(getActivity(), mNewsData, new AttentionNewsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                final String link = mNewsAdapter.getItem(position).link;
                WebActivity.start(AttentionFragment.this.getActivity(), link, null);
                MobclickAgent.onEvent(getContext(), "帖子列表页_新闻_文章", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                        put("link", link);
                    }
                });
            }
        });

        // Video items open their url in WebActivity the same way.
        mVideoAdapter = new AttentionVideoAdapter(getActivity(), mVideoData, new AttentionVideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                final String url = mVideoAdapter.getItem(position).url;
                WebActivity.start(AttentionFragment.this.getActivity(), url, null);
                MobclickAgent.onEvent(getContext(), "帖子列表页_视频_视频", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                        put("url", url);
                    }
                });
            }
        });

        mHeaderImageContainer = view.findViewById(R.id.attention_header_image_container);
        mHeaderImage = (SimpleDraweeView) view.findViewById(R.id.attention_header_image);

        mHeaderInfo = view.findViewById(R.id.attention_header_info);
        mHeaderIcon = (SimpleDraweeView) view.findViewById(R.id.attention_header_icon);
        mHeaderAttentionCount = (TextView) view.findViewById(R.id.attention_header_attention_count);
        mHeaderPostCount = (TextView) view.findViewById(R.id.attention_header_post_count);
        // The follow button and the sign button both do nothing until a forum's first page has set
        // mForum.
        mHeaderAttention = view.findViewById(R.id.attention_header_attention);
        mHeaderLevel = view.findViewById(R.id.attention_header_level);
        mHeaderLevelText = (TextView) view.findViewById(R.id.attention_header_level_text);
        mHeaderLevelProgressBar = (ProgressBar) view.findViewById(R.id.attention_header_level_progress_bar);
        mHeaderSignCalendar = view.findViewById(R.id.attention_header_sign_calendar);
        mHeaderCalendar = view.findViewById(R.id.attention_header_calendar);
        mHeaderSign = view.findViewById(R.id.attention_header_sign);
        mHeaderSignText = (TextView) view.findViewById(R.id.attention_header_sign_text);

        mUserInfo = view.findViewById(R.id.attention_user_info);
        mUserAvatar = (SimpleDraweeView) view.findViewById(R.id.attention_user_avatar);
        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.start(getActivity(), 0);
            }
        });
        mUsername = (TextView) view.findViewById(R.id.attention_username);
        mNewMessage = (ImageView) view.findViewById(R.id.iv_new_message);

        mHeaderAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForum != null) {
                    // The follow request carries only the current fid; its outcome arrives in
                    // onEventMainThread(AttentionEvent).
                    ApiClient2.attentionForums(new int[] { mFid });
                    MobclickAgent.onEvent(getContext(), "帖子列表页_关注", new HashMap<String, String>() {
                        {
                            put("fid", String.valueOf(mFid));
                        }
                    });
                }
            }
        });
        mHeaderSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForum != null) {
                    // The sign request's outcome arrives in onEventMainThread(SignEvent).
                    ApiClient2.signForum(mFid);
                    MobclickAgent.onEvent(getContext(), "帖子列表页_签到", new HashMap<String, String>() {
                        {
                            put("fid", String.valueOf(mFid));
                        }
                    });
                }
            }
        });
        mHeaderCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getActivity(), URLs.SIGN_CALENDAR, getString(R.string.sign_calendar));
                // One second after opening the sign calendar page, MainActivity is asked to show
                // its tip; nothing happens when the host is some other activity.
                mHeaderCalendar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showTipView();
                        }
                    }
                }, 1000);
            }
        });

        mFilter = (AttentionFilterView) view.findViewById(R.id.attention_filter);
        mFilter.setListener(mFilterListener);

        mTipsBackToTop = view.findViewById(R.id.attention_tips_back_to_top);

        mToolbar = view.findViewById(R.id.attention_toolbar);
        mToolbarBack = view.findViewById(R.id.attention_toolbar_back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mToolbarTitle = (TextView) view.findViewById(R.id.attention_toolbar_title);
        // Tapping the title opens the followed-game picker. In fixed-forum mode mAttentions stays
        // null, so showPopupGame returns without showing anything, and the title's dropdown
        // drawable is removed below.
        mToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupGame();
            }
        });
        mToolbarSearch = view.findViewById(R.id.attention_toolbar_search);
        mToolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "帖子列表页_搜索", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                    }
                });
            }
        });
        mCompose = view.findViewById(R.id.attention_compose);
        mCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForum != null) {
                    // Thread types and their required flag are passed when the forum reply carried
                    // them; otherwise the composer gets no types and required is false.
                    if (mThreadTypes != null) {
                        ComposeThreadActivity.start(getActivity(), mFid, mTypeId, mThreadTypes.types, mThreadTypes.required);
                    } else {
                        ComposeThreadActivity.start(getActivity(), mFid, mTypeId, null, false);
                    }
                    MobclickAgent.onEvent(getContext(), "帖子列表页_发帖", new HashMap<String, String>() {
                        {
                            put("fid", String.valueOf(mFid));
                        }
                    });
                }
            }
        });

        // Fixed-forum mode: the back button is shown only inside AttentionActivity.
        if (mRequestedFid != 0) {
            if (getActivity() instanceof AttentionActivity) {
                mToolbarBack.setVisibility(View.VISIBLE);
            }
            mToolbarTitle.setCompoundDrawables(null, null, null, null);

            // fix compose icon margin bottom
            int total = getResources().getDimensionPixelOffset(R.dimen.post_compose_margin_bottom);
            int height = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCompose.getLayoutParams();
            // The reduced margin equals the value setTabVisible applies when MainActivity's tab
            // bar is hidden (total minus tab height). For example, 80 and 50 give 30.
            lp.bottomMargin = total - height;
            mCompose.setLayoutParams(lp);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFilter.getLayoutParams();
        // When isDalriTra(), the list starts below both the header image and the filter, and the
        // filter sits directly under the image.
        if (AppContext.getInstance().isDalriTra()) {
            // In this mode the logged-in user's row takes the place of the forum info block.
            mHeaderInfo.setVisibility(View.GONE);
            updateUserInfoView();

            mRecyclerView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height)
                    + getResources().getDimensionPixelOffset(R.dimen.attention_filter_height), 0, 0);
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);

        } else {
            // Otherwise the forum info block is shown, and the user row stays hidden for the
            // fragment's lifetime except where updateUserInfoView or updateHeaderViewLayout change
            // it.
            mHeaderInfo.setVisibility(View.VISIBLE);
            mUserInfo.setVisibility(View.GONE);

            mRecyclerView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.attention_list_padding_top), 0, 0);
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.attention_filter_margin_top);

        }
        mFilter.setLayoutParams(params);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before loadData ensures the reply to the first request can be delivered to
        // this fragment.
        EventBus.getDefault().register(this);

        // init leaves the state view in STATE_ERROR; it is switched straight to STATE_LOADING so
        // the spinner, not the error view, shows while the first request is in flight.
        init();
        updateView(LoadDataStateView.STATE_LOADING);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unregistering, replies to requests still in flight are not delivered here, and no
        // view field is touched once the views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores MainActivity's tab bar without animation when this fragment is the visible one;
        // setTabVisible does nothing in any other host.
        if (!isHidden()) {
            setTabVisible(true, false);
        }
    }

    /**
     * Returns the fragment to its starting state for mRequestedFid. It clears every list and forum
     * field and ends in STATE_ERROR. Callers that want data must set STATE_LOADING and call
     * loadData themselves, as onViewCreated and the login handler do.
     */
    private void init() {
        mGameName = null;
        mGameFid = 0;
        mFid = mRequestedFid;
        mSelectedTab = AttentionFilterView.TAB_ALL;
        mTypeId = 0;
        mDigest = false;
        mRecommend = false;
        mOrderBySubject = false;
        mPageIndex = 1;
        mLoadingMore = false;
        mAttentions = null;
        mForum = null;
        mSubList = null;
        mThreadTypes = null;
        mPrestige = null;
        mData.clear();
        mTidSet.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.setFooter(false, null);
        m24hData.clear();
        m24hAdapter.notifyDataSetChanged();
        m24hAdapter.setFooter(false, null);
        mHasNews = false;
        mNewsData.clear();
        mNewsAdapter.notifyDataSetChanged();
        mNewsAdapter.setFooter(true, null);
        mHasVideos = false;
        mVideoData.clear();
        mVideoAdapter.notifyDataSetChanged();
        mVideoAdapter.setFooter(true, null);
        // After a logout, this error state is what stays on screen, because the login handler
        // calls init without loading.
        updateView(LoadDataStateView.STATE_ERROR);
    }

    /**
     * The tip is shown only in followed mode outside isDalriTra(), and only until hideTipView saves
     * the tip_attention preference.
     */
    private void showTipView() {
        // Requiring the view to be GONE keeps repeated calls, one per page-1 load, from restarting
        // the fade-in.
        if (!AppContext.getInstance().isDalriTra() && mRequestedFid == 0 && mTipView.getVisibility() == View.GONE
                && !AppPreferencesHelper.loadBooleanPreferenceByKey("tip_attention")) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setAlpha(0.0f);
            mTipView.animate().alpha(1.0f).setListener(null);
        }
    }

    /**
     * In fixed-forum mode the tip never appears, so there is nothing to hide.
     */
    private void hideTipView() {
        if (mRequestedFid == 0) {
            // The preference is written only when the fade-out finishes, so a hide interrupted
            // before then is not remembered.
            mTipView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AppPreferencesHelper.saveBooleanPreferenceByKey("tip_attention", true);
                    mTipView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The all and 24h tabs share one page-1 post request, because the hot list arrives in the same
     * reply. In followed mode the attention list is fetched again too; its handler only redraws
     * when the current game is still followed and loaded. The news and video tabs refresh only
     * their own list.
     */
    private void reload() {
        switch (mSelectedTab) {
        case AttentionFilterView.TAB_ALL:
        case AttentionFilterView.TAB_24H:
            if (mRequestedFid == 0) {
                ApiClient2.getAttentionList(0);
            }
            ApiClient2.getPostList2(mFid, mTypeId, mDigest, mRecommend, mOrderBySubject, 1, false);
            break;
        case AttentionFilterView.TAB_NEWS:
            ApiClient2.getForumNewsList(mFid, false);
            break;
        case AttentionFilterView.TAB_VIDEO:
            ApiClient2.getForumVideosList(mFid, false);
            break;
        }
    }

    /**
     * In followed mode with no attention list yet, this asks for the list first. Its handler picks
     * a forum and calls loadData again, which then takes the post branch.
     */
    private void loadData() {
        if (mRequestedFid == 0 && (mAttentions == null || mAttentions.size() == 0)) {
            ApiClient2.getAttentionList(0);
        } else {
            // Uses mPageIndex, so the same call serves both the first load (page 1) and load-more
            // (the next page).
            ApiClient2.getPostList2(mFid, mTypeId, mDigest, mRecommend, mOrderBySubject, mPageIndex, true);
        }
    }

    public void onEventMainThread(MessageCountEvent event) {
        // The new-message dot shows when the sum of system messages and chats is above zero.
        if (event.systemMessageCount + event.chatCount > 0) {
            mNewMessage.setVisibility(View.VISIBLE);
        } else {
            mNewMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The user row is refreshed in isDalriTra() mode whatever the fid. In followed mode the page
     * is reset: a login starts a fresh load, and a logout leaves the empty error state.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        if (AppContext.getInstance().isDalriTra()) {
            updateUserInfoView();
        }
        if (mRequestedFid == 0) {
            if (event.loginUser.isLogin()) {
                init();
                updateView(LoadDataStateView.STATE_LOADING);
                loadData();
            } else {
                init();
            }
        }
    }

    /**
     * Handles only successful profile edits that changed the avatar; the getActivity check skips
     * events that arrive while the fragment is detached.
     */
    public void onEventMainThread(EditProfileEvent event) {
        if (getActivity() != null && AppContext.getInstance().isDalriTra() && event.isSuccess() && !TextUtils.isEmpty(event.req.avatar)) {
            AppContext.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
            // The current time is appended as a query so the image view gets a URL it has not
            // loaded before and fetches the new avatar.
            String url = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            mUserAvatar.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Only the followed list for uid 0 is applied, and only in followed mode.
     */
    public void onEventMainThread(GetAttentionListEvent event) {
        if (mRequestedFid == 0 && event.req.uid == 0) {
            if (!event.isSuccess()) {
                // A login prompt opens only when the reply asks for login and the fragment is
                // visible.
                if (!isHidden() && event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginController.getLoginIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                }
                // A failure switches to the error view only during the initial load; a failed
                // refresh keeps the content already shown.
                if (loadDataStateView.getLoadDataState() == LoadDataStateView.STATE_LOADING) {
                    updateView(LoadDataStateView.STATE_ERROR);
                }
            } else {
                mAttentions = new ArrayList<GetAttentionListVar.AttentionForum>(event.rsp.Variables.forumlist);
                // Sorts by pvalue, highest first, using rhs minus lhs; for example, forums with 30
                // and 120 end up as 120 then 30.
                Collections.sort(mAttentions, new Comparator<GetAttentionListVar.AttentionForum>() {
                    @Override
                    public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                        return rhs.pvalue - lhs.pvalue;
                    }
                });
                // Keeps the previously chosen game if it is still followed; otherwise falls back
                // to the first entry, the one with the highest pvalue.
                if (mAttentions.size() > 0) {
                    boolean found = false;
                    if (mGameFid != 0) {
                        for (GetAttentionListVar.AttentionForum item: mAttentions) {
                            if (item.fid == mGameFid) {
                                mGameName = item.forum_name;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        mGameName = mAttentions.get(0).forum_name;
                        mGameFid = mAttentions.get(0).fid;
                    }
                    // If the kept game's forum is already loaded, only a redraw is needed, which
                    // refreshes the title and the picker's data. Otherwise the fragment resets
                    // every filter field and list, scrolls to the top and loads the chosen game's
                    // first page.
                    if (found && mForum != null) {
                        updateView(loadDataStateView.getLoadDataState());
                    } else {
                        mFid = mGameFid;
                        mSelectedTab = AttentionFilterView.TAB_ALL;
                        mTypeId = 0;
                        mDigest = false;
                        mRecommend = false;
                        mOrderBySubject = false;
                        mPageIndex = 1;
                        // mLoadingMore is set so that the scroll listener cannot start a load-more
                        // while this page-1 request is pending.
                        mLoadingMore = true;
                        mForum = null;
                        mSubList = null;
                        mThreadTypes = null;
                        mPrestige = null;
                        mData.clear();
                        mTidSet.clear();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setFooter(true, null);
                        m24hData.clear();
                        m24hAdapter.notifyDataSetChanged();
                        m24hAdapter.setFooter(true, null);
                        mHasNews = false;
                        mNewsData.clear();
                        mNewsAdapter.notifyDataSetChanged();
                        mNewsAdapter.setFooter(true, null);
                        mHasVideos = false;
                        mVideoData.clear();
                        mVideoAdapter.notifyDataSetChanged();
                        mVideoAdapter.setFooter(true, null);
                        mScrollY = 0;
                        mLayoutManager.scrollToPosition(0);
                        updateView(loadDataStateView.getLoadDataState());
                        loadData();
                    }
                    ((MainActivity) getActivity()).hasFollowedForums(true);
                } else {
                    // An empty followed list returns the fragment to its initial, empty error
                    // state.
                    init();
                    ((MainActivity) getActivity()).hasFollowedForums(false);
                }
            }
        }
    }

    public void onEventMainThread(ForumDisplayEvent event) {
        // Accepts a reply only when its forum, type, digest, recommend and order flags match the
        // current selection, and its page is either the expected next page or page 1. The page-1
        // case lets a pull-to-refresh reply through after several pages have loaded.
        if (event.req.fid == (mFid)
                && event.req.typeid == (mTypeId) && event.req.digest == (mDigest) && event.req.recommend == (mRecommend)
                && event.req.orderBySubject == (mOrderBySubject) && (event.req.pageIndex == (mPageIndex) || event.req.pageIndex == 1)
                ) {
            // Any matching page-1 reply, successful or not, ends the pull-to-refresh spinner.
            if (event.req.pageIndex == 1) {
                mContainer.setRefreshing(false);
            }
            // On failure during the first load the error view shows. On failure while content is
            // loaded, load-more is cleared and the footer removed, so the next scroll to the
            // bottom retries the same page.
            if (!event.isSuccess()) {
                if (loadDataStateView.getLoadDataState() == LoadDataStateView.STATE_LOADING) {
                    updateView(LoadDataStateView.STATE_ERROR);
                } else if (loadDataStateView.getLoadDataState() == LoadDataStateView.STATE_LOADED) {
                    mLoadingMore = false;
                    mAdapter.setFooter(false, null);
                    updateView(loadDataStateView.getLoadDataState());
                }
            } else {
                // The page index is taken from the reply and raised by one after the reply is
                // applied; for example, a page-3 reply leaves mPageIndex at 4 for the next
                // load-more.
                mPageIndex = event.req.pageIndex;
                mLoadingMore = false;

                // Page 1 replaces the forum, its sub-forum list, thread types, prestige and the
                // news and video flags.
                if (mPageIndex == 1) {
                    boolean loadSubForum = false;
                    int loadForumId = 0;
                    mForum = event.rsp.Variables.forum;
                    mGameName = mForum.gamename;
                    mSubList = event.rsp.Variables.sublist;
                    // A sub-forum-only forum is not shown itself. The load moves to its mainboard
                    // when that is positive, else to the first forum of the first sub-list group.
                    // mFid is changed and mPageIndex stays 1, so the follow-up reply matches the
                    // new key.
                    if (mForum.subforumonly && mForum.mainboard > 0) {
                        loadSubForum = true;
                        loadForumId = mForum.mainboard;
                    } else if (mForum.subforumonly && mSubList != null && mSubList.size() > 0 && mSubList.get(0).data != null && mSubList.get(0).data.size() > 0) {
                        loadSubForum = true;
                        loadForumId = mSubList.get(0).data.get(0).fid;
                    }
                    mThreadTypes = event.rsp.Variables.threadtypes;
                    mPrestige = event.rsp.Variables.prestige;
                    // The news and video tabs are offered only when the forum's flag equals 1.
                    mHasNews = mForum.news == 1;
                    mHasVideos = mForum.videos == 1;

                    if (!loadSubForum) {
                        // mData and mTidSet are rebuilt together so that later pages can skip
                        // threads already in the list.
                        mData.clear();
                        mTidSet.clear();
                        if (event.rsp.Variables.forum_threadlist != null) {
                            mData.addAll(event.rsp.Variables.forum_threadlist);
                            for (ForumDisplayVar.ForumThread item: event.rsp.Variables.forum_threadlist) {
                                mTidSet.add(item.tid);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setFooter(false, null);
                        m24hData.clear();
                        if (event.rsp.Variables.forumtophotthread != null && event.rsp.Variables.forumtophotthread.data != null) {
                            m24hData.addAll(event.rsp.Variables.forumtophotthread.data);
                        }
                        m24hAdapter.notifyDataSetChanged();
                        m24hAdapter.setFooter(false, null);
                        mPageIndex++;
                        updateView(LoadDataStateView.STATE_LOADED);
                        // The tip is offered after a forum's first page has loaded; showTipView
                        // decides whether it actually appears.
                        showTipView();
                    } else {
                        mFid = loadForumId;
                        updateView(loadDataStateView.getLoadDataState());
                        loadData();
                    }
                } else {
                    // A later page appends only threads whose tid is new to mTidSet. For example,
                    // with 20 rows and a 20-row page holding 3 repeats, 17 rows are inserted from
                    // position 20. The page index advances even when the page adds nothing.
                    int start = mData.size();
                    if (event.rsp.Variables.forum_threadlist != null) {
                        for (ForumDisplayVar.ForumThread item: event.rsp.Variables.forum_threadlist) {
                            if (mTidSet.add(item.tid)) {
                                mData.add(item);
                            }
                        }
                    }
                    mAdapter.notifyItemRangeInserted(start, mData.size() - start);
                    mAdapter.setFooter(false, null);
                    mPageIndex++;
                    updateView(LoadDataStateView.STATE_LOADED);
                }
            }
        }
    }

    public void onEventMainThread(AttentionEvent event) {
        // Applies the reply only when the current forum was among the fids sent in the follow
        // request.
        boolean found = false;
        for (int i = 0; i < event.req.fids.length; i++) {
            if (event.req.fids[i] == mFid) {
                found = true;
                break;
            }
        }
        if (found) {
            if (!event.isSuccess()) {
                // Failures open a login prompt when the fragment is visible and login is required;
                // otherwise the server's message is shown, with a generic failure toast as the
                // fallback.
                if (!isHidden() && event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginController.getLoginIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, 0).show();
                }
            } else {
                // The reply maps each fid to a result. A missing entry or false counts as failure;
                // the null check comes before unboxing.
                Boolean success = event.rsp.Variables.list.get(mFid);
                if (success != null && success) {
                    // On success the followed list is fetched again, and the prestige from the
                    // reply replaces mPrestige, so the header can switch from the follow button to
                    // the level row.
                    ApiClient2.getAttentionList(0);
                    mPrestige = event.rsp.Variables.prestige;
                    updateView(loadDataStateView.getLoadDataState());
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, 0).show();
                }
            }
        }
    }

    public void onEventMainThread(SignEvent event) {
        // The cached followed list is updated for the signed game whatever forum is showing, so
        // the game picker can mark that game as signed the next time it opens.
        if (mAttentions != null && event.isSuccess()
                && event.rsp.Variables != null && event.rsp.Variables.signdata != null) {
            for (GetAttentionListVar.AttentionForum item: mAttentions) {
                if (item.fid == event.rsp.Variables.signdata.gameid) {
                    item.sign_status = 1;
                    break;
                }
            }
        }

        if (!event.isSuccess()) {
            // Failure messages are shown only for a sign request on the current forum.
            if ((event.req.fid) == mFid) {
                if (!isHidden() && event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginController.getLoginIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_header_sign_failed, R.drawable.pic_failed, 0).show();
                }
            }
        } else {
            // Success updates the header only when the signed game is this forum or its parent
            // (fup) and prestige is known.
            if (event.rsp.Variables != null && event.rsp.Variables.signdata != null 
                    && mForum != null && (event.rsp.Variables.signdata.gameid == mForum.fid || event.rsp.Variables.signdata.gameid == mForum.fup)
                    && mPrestige != null) {

                // The forum is marked signed even when it is not followed; points, an upgraded
                // name and level, and the bar animation apply only when it is followed.
                mPrestige.sign_status = true;
                if (mPrestige.attention_status && event.rsp.Variables.signdata != null) {
                    int startValue = mPrestige.pvalue;
                    mPrestige.pvalue += event.rsp.Variables.signdata.add_all_pvalue;
                    if (event.rsp.Variables.signdata.upgrade != 0) {
                        mPrestige.pname = event.rsp.Variables.signdata.newpname;
                        mPrestige.plevel = event.rsp.Variables.signdata.newplevel;
                    }
                    // The bar animates from the old value to the new one; the updateView that
                    // follows sets the level text and the sign button.
                    animatePrestige(startValue);
                }
                updateView(loadDataStateView.getLoadDataState());
            }
        }
    }

    /**
     * Applies news replies for the current forum only and stops the refresh spinner. A failure
     * hides the footer and keeps the old items; a success replaces the whole list, since news is
     * not paged.
     */
    public void onEventMainThread(ForumDisplayNewsEvent event) {
        if (event.req.fid == mFid) {
            mContainer.setRefreshing(false);
            if (!event.isSuccess()) {
                mNewsAdapter.setFooter(false, null);
            } else {
                mNewsData.clear();
                if (event.rsp.Variables.list != null) {
                    mNewsData.addAll(event.rsp.Variables.list);
                }
                mNewsAdapter.notifyDataSetChanged();
                mNewsAdapter.setFooter(false, null);
            }
        }
    }

    /**
     * Video replies follow the same rules as news: matched by forum, whole-list replace on
     * success, footer removed on failure.
     */
    public void onEventMainThread(ForumDisplayVideosEvent event) {
        if (event.req.fid == mFid) {
            mContainer.setRefreshing(false);
            if (!event.isSuccess()) {
                mVideoAdapter.setFooter(false, null);
            } else {
                mVideoData.clear();
                if (event.rsp.Variables.list != null) {
                    mVideoData.addAll(event.rsp.Variables.list);
                }
                mVideoAdapter.notifyDataSetChanged();
                mVideoAdapter.setFooter(false, null);
            }
        }
    }

    /**
     * For a logged-in user, clears the cached avatar and loads it from a timestamped URL, so each
     * call fetches it again; a logged-out user's row is hidden.
     */
    private void updateUserInfoView() {
        if (LoginStatus.getLoginUser().isLogin()) {
            mUserInfo.setVisibility(View.VISIBLE);

            AppContext.getInstance().clearUserAvatarCache(LoginStatus.getLoginUser().getUserId());
            String url = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            mUserAvatar.setImageURI(Uri.parse(url));

            mUsername.setText(LoginStatus.getLoginUser().getUserName());
        } else {
            mUserInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Only STATE_LOADED shows the list and enables pull-to-refresh; every other state hides the
     * list. Callers that pass getLoadDataState() redraw without changing the state.
     */
    private void updateView(int loadDataState) {
        switch (loadDataState) {
        case LoadDataStateView.STATE_LOADED:
            mContainer.setEnabled(true);
            mRecyclerView.setVisibility(View.VISIBLE);
            updateDataView();
            break;
        default:
            mContainer.setEnabled(false);
            mRecyclerView.setVisibility(View.GONE);
            break;
        }
        loadDataStateView.updateView(loadDataState);
        updateHeaderViewLayout();
    }

    /**
     * Fills the header, the tabs, the title and the list adapter from the current fields; a null
     * mForum clears the banner and icon images.
     */
    private void updateDataView() {
        String imageUrl = mForum != null ? mForum.appbanner : null;
        mHeaderImage.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));

        String iconUrl = mForum != null ? mForum.forumicon : null;
        mHeaderIcon.setImageURI(iconUrl == null ? null : Uri.parse(iconUrl));
        // A sub-forum-only forum leaves the attention and post counts as they were; a missing
        // forum blanks them.
        if (mForum != null && !mForum.subforumonly) {
            mHeaderAttentionCount.setText(String.valueOf(mForum.attentioncount));
            mHeaderPostCount.setText(mForum.posts);
        } else if (mForum == null) {
            mHeaderAttentionCount.setText(null);
            mHeaderPostCount.setText(null);
        }

        // The follow and level area is shown only when prestige is present and its open_pname flag
        // is set. A forum that is not followed shows the follow button; a followed one shows
        // level, progress and, if open_sign is set, the sign controls.
        if (mPrestige != null && mPrestige.open_pname) {
            if (!mPrestige.attention_status) {
                mHeaderAttention.setVisibility(View.VISIBLE);
                mHeaderLevel.setVisibility(View.INVISIBLE);
                mHeaderSignCalendar.setVisibility(View.INVISIBLE);
            } else {
                mHeaderAttention.setVisibility(View.INVISIBLE);
                mHeaderLevel.setVisibility(View.VISIBLE);
                mHeaderLevelText.setText(mPrestige.pname);
                // The icon index is plevel minus 1, clamped to 0 for levels of 1 or below; for
                // example, plevel 5 selects ico_5.
                mHeaderLevelText.setCompoundDrawablesWithIntrinsicBounds(levelIcons[mPrestige.plevel - 1 <= 0 ? 0 : mPrestige.plevel - 1], 0, 0, 0);
                mHeaderLevelProgressBar.setProgress(getLevelProgress(mPrestige.plevel_setting, mPrestige.pvalue).second);
                mHeaderSignCalendar.setVisibility(mPrestige.open_sign ? View.VISIBLE : View.GONE);
                mHeaderSign.setEnabled(!mPrestige.sign_status);
                mHeaderSignText.setText(getString(mPrestige.sign_status ? R.string.attention_header_signed : R.string.attention_header_sign));
            }
        } else {
            mHeaderAttention.setVisibility(View.INVISIBLE);
            mHeaderLevel.setVisibility(View.INVISIBLE);
            mHeaderSignCalendar.setVisibility(View.INVISIBLE);
        }

        // tabs: 1 all threads, 2 24h hot, 3 videos, 4 news
        mFilter.setVisibility(AttentionFilterView.TAB_ALL, mForum != null);
        // The 24h tab appears only when the hot list is non-empty.
        mFilter.setVisibility(AttentionFilterView.TAB_24H, m24hData.size() > 0);
        mFilter.setVisibility(AttentionFilterView.TAB_VIDEO, mHasVideos);
        mFilter.setVisibility(AttentionFilterView.TAB_NEWS, mHasNews);
        mFilter.setSelectedTab(mSelectedTab);

        mToolbarTitle.setText(mGameName);

        RecyclerView.Adapter adapter = null;
        switch (mSelectedTab) {
        case AttentionFilterView.TAB_ALL:
            adapter = mAdapter;
            break;
        case AttentionFilterView.TAB_24H:
            adapter = m24hAdapter;
            break;
        case AttentionFilterView.TAB_NEWS:
            adapter = mNewsAdapter;
            break;
        case AttentionFilterView.TAB_VIDEO:
            adapter = mVideoAdapter;
            break;
        }
        // setAdapter is skipped when the right adapter is already attached, since each call swaps
        // out and rebuilds the list's views.
        if (mRecyclerView.getAdapter() != adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Positions the collapsing header by mScrollY while data is loaded, and hides all header
     * chrome and the compose button otherwise.
     */
    private void updateHeaderViewLayout() {
        if (loadDataStateView.getLoadDataState() == LoadDataStateView.STATE_LOADED) {
            int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
            int headerImageHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
            // The banner stays visible until it would be entirely under the toolbar; for example,
            // a 200 px image and a 56 px toolbar hide it from mScrollY 144.
            if (mScrollY < headerImageHeight - toolbarHeight) {
                mHeaderImageContainer.setVisibility(View.VISIBLE);
            } else {
                mHeaderImageContainer.setVisibility(View.GONE);
            }

            int headerInfoHeight;
            int filterMarginTop;
            int headerInfoIconMarginTop;
            if (AppContext.getInstance().isDalriTra()) {
                headerInfoHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
                filterMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height);
                headerInfoIconMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_user_info_margin_top);

                // The user row moves up with the list through a negative top margin and is hidden
                // once the scroll passes its height. Layout params are written only when the
                // margin changes, to avoid extra layout passes.
                if (mScrollY < headerInfoHeight) {
                    if (LoginStatus.getLoginUser().isLogin()) {
                        mUserInfo.setVisibility(View.VISIBLE);
                    }
                    FrameLayout.LayoutParams lpInfo = (FrameLayout.LayoutParams) mUserInfo.getLayoutParams();
                    if (lpInfo.topMargin != -mScrollY) {
                        lpInfo.topMargin = -mScrollY;
                        mUserInfo.setLayoutParams(lpInfo);
                    }
                } else {
                    mUserInfo.setVisibility(View.GONE);
                }
            } else {
                headerInfoHeight = getResources().getDimensionPixelOffset(R.dimen.attention_header_info_height);
                filterMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_filter_margin_top);
                headerInfoIconMarginTop = getResources().getDimensionPixelOffset(R.dimen.attention_header_info_icon_margin_top);

                // The forum info block follows the same scroll rule, using its own height.
                if (mScrollY < headerInfoHeight) {
                    mHeaderInfo.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lpInfo = (FrameLayout.LayoutParams) mHeaderInfo.getLayoutParams();
                    if (lpInfo.topMargin != -mScrollY) {
                        lpInfo.topMargin = -mScrollY;
                        mHeaderInfo.setLayoutParams(lpInfo);
                    }
                } else {
                    mHeaderInfo.setVisibility(View.GONE);
                }
            }

            mFilter.setVisibility(View.VISIBLE);
            // The filter moves up with the list and then sticks below the toolbar; for example,
            // with margin 200 and toolbar 56, a scroll of 100 gives 100 and a scroll of 180 gives
            // 56.
            int topMargin = Math.max(filterMarginTop - mScrollY, toolbarHeight);
            FrameLayout.LayoutParams lpInfo = (FrameLayout.LayoutParams) mFilter.getLayoutParams();
            if (lpInfo.topMargin != topMargin) {
                lpInfo.topMargin = topMargin;
                mFilter.setLayoutParams(lpInfo);
                // The back-to-top tip sits right under the filter. mFilter.getHeight() is 0 before
                // the filter's first layout.
                FrameLayout.LayoutParams lpInfo1 = (FrameLayout.LayoutParams) mTipsBackToTop.getLayoutParams();
                lpInfo1.topMargin = topMargin + mFilter.getHeight();
                mTipsBackToTop.setLayoutParams(lpInfo1);
            }

            mToolbar.setVisibility(View.VISIBLE);
            int color = getResources().getColor(R.color.toolbar_bg);
            // The toolbar fades in over the scroll range up to the icon's margin less the toolbar
            // height. For example, a range of 100 and mScrollY 40 give alpha 40*255/100 = 102,
            // which replaces the colour's top byte; past the range the colour is used as defined.
            if (mScrollY < headerInfoIconMarginTop - toolbarHeight) {
                int alpha = mScrollY * 255 / (headerInfoIconMarginTop - toolbarHeight);
                color = color & 0x00ffffff;
                color = color | (alpha << 24);
                mToolbar.setBackgroundColor(color);
            } else {
                mToolbar.setBackgroundColor(color);
            }

            mCompose.setVisibility(View.VISIBLE);
        } else {
            mHeaderImageContainer.setVisibility(View.GONE);
            mHeaderInfo.setVisibility(View.GONE);
            mUserInfo.setVisibility(View.GONE);
            mFilter.setVisibility(View.GONE);
            mToolbar.setVisibility(View.GONE);
            mCompose.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only in MainActivity and only when the tab bar's visibility actually changes. The
     * compose margin moves from total minus tab height up to total when the bar shows, and back
     * down when it hides; for example, with 80 and 50 it goes from 30 to 80.
     */
    private void setTabVisible(boolean tabVisible, boolean animation) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) getActivity());
            if (activity.isTabVisible() != tabVisible) {
                activity.setTabVisible(tabVisible, animation);
                int total = getResources().getDimensionPixelOffset(R.dimen.post_compose_margin_bottom);
                int height = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
                final float baseMargin = tabVisible ? total - height : total;
                final float deltaMargin = tabVisible ? height : -height;
                if (animation) {
                    // The view Animation rewrites bottomMargin on each frame over 300 ms, relaying
                    // the button out as the tab bar slides.
                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCompose.getLayoutParams();
                            lp.bottomMargin = (int) (baseMargin + deltaMargin * interpolatedTime);
                            mCompose.setLayoutParams(lp);
                        }
                    };
                    anim.setDuration(300);
                    mCompose.startAnimation(anim);
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCompose.getLayoutParams();
                    lp.bottomMargin = (int) (baseMargin + deltaMargin);
                    mCompose.setLayoutParams(lp);
                }
            }
        }
    }

    private void showPopupGame() {
        // Any open picker is dismissed first, and nothing opens without a non-empty followed list.
        if (mPopupGame != null) {
            mPopupGame.dismiss();
        }
        if (mAttentions == null || mAttentions.size() == 0) {
            return;
        }
        MobclickAgent.onEvent(getContext(), "帖子列表页_选游戏");
        ArrayList<AttentionPopupGame.Item> items = new ArrayList<>();
        for (GetAttentionListVar.AttentionForum item: mAttentions) {
            // Each picker item carries the game's fid, name, icon and whether its sign_status is
            // nonzero.
            items.add(new AttentionPopupGame.Item(item.fid, item.forum_name, item.icon, item.sign_status != 0));
        }
        mPopupGame = new AttentionPopupGame(getActivity(), items, mGameFid, new AttentionPopupGame.OnItemClickListener() {
            @Override
            public void onClick(final AttentionPopupGame.Item item) {
                // The new selection is marked straight away, and the popup is dismissed 50 ms
                // later.
                mPopupGame.setId(item.id);
                mFilter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupGame.dismiss();
                    }
                }, 50);
                // Picking a different game resets every filter field and list and loads that game
                // from page 1; picking the current game only closes the popup.
                if (item.id != mGameFid) {
                    mGameName = item.name;
                    mGameFid = item.id;
                    mFid = mGameFid;
                    mSelectedTab = AttentionFilterView.TAB_ALL;
                    mTypeId = 0;
                    mDigest = false;
                    mRecommend = false;
                    mOrderBySubject = false;
                    mPageIndex = 1;
                    mLoadingMore = true;
                    mForum = null;
                    mSubList = null;
                    mThreadTypes = null;
                    mPrestige = null;
                    mData.clear();
                    mTidSet.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setFooter(true, null);
                    m24hData.clear();
                    m24hAdapter.notifyDataSetChanged();
                    m24hAdapter.setFooter(true, null);
                    mHasNews = false;
                    mNewsData.clear();
                    mNewsAdapter.notifyDataSetChanged();
                    mNewsAdapter.setFooter(true, null);
                    mHasVideos = false;
                    mVideoData.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    mVideoAdapter.setFooter(true, null);
                    mScrollY = 0;
                    updateView(loadDataStateView.getLoadDataState());
                    loadData();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The title's selected state is kept true while the picker is open and cleared
                // when it closes.
                mToolbarTitle.setSelected(false);
            }
        });
        mPopupGame.show();
        mToolbarTitle.setSelected(true);
    }

    /**
     * Builds one group per sub-list category, with forum ids as strings, and preselects the
     * current fid; it returns when there are no sub-forums.
     */
    private void showPopupSubForum() {
        if (mPopupFilter != null) {
            mPopupFilter.dismiss();
        }
        if (mSubList == null || mSubList.size() == 0) {
            return;
        }
        ArrayList<AttentionPopupFilter.Group> groups = new ArrayList<>();
        for (ForumDisplayVar.SubListItem item: mSubList) {
            AttentionPopupFilter.Group group = new AttentionPopupFilter.Group();
            groups.add(group);
            group.name = item.category;
            group.items = new ArrayList<>();
            if (item.data != null) {
                for (ForumDisplayVar.Forum forum: item.data) {
                    group.items.add(new AttentionPopupFilter.Item(String.valueOf(forum.fid), forum.name));
                }
            }
        }
        HashSet<String> ids = new HashSet<>();
        ids.add(String.valueOf(mFid));
        mPopupFilter = new AttentionPopupFilter(getActivity(), 2, groups, ids, new AttentionPopupFilter.OnItemClickListener() {
            @Override
            public void onClick(AttentionPopupFilter.Item item) {
                HashSet<String> ids = new HashSet<>();
                ids.add(item.id);
                mPopupFilter.setSelectedIds(ids);
                mFilter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupFilter.dismiss();
                    }
                }, 50);
                // The id was built from an int fid, so parsing it gives back the same number.
                int fid = Integer.valueOf(item.id);
                // A different sub-forum resets the filters and lists but keeps mForum and
                // mSubList, so the tabs and sub-forum list stay available until the new page-1
                // reply replaces them.
                if (fid != mFid) {
                    mFid = fid;
                    mSelectedTab = AttentionFilterView.TAB_ALL;
                    mTypeId = 0;
                    mDigest = false;
                    mRecommend = false;
                    mOrderBySubject = false;
                    mPageIndex = 1;
                    mLoadingMore = true;
                    mData.clear();
                    mTidSet.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setFooter(true, null);
                    m24hData.clear();
                    m24hAdapter.notifyDataSetChanged();
                    m24hAdapter.setFooter(true, null);
                    mHasNews = false;
                    mNewsData.clear();
                    mNewsAdapter.notifyDataSetChanged();
                    mNewsAdapter.setFooter(true, null);
                    mHasVideos = false;
                    mVideoData.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    mVideoAdapter.setFooter(true, null);
                    mScrollY = 0;
                    updateView(loadDataStateView.getLoadDataState());
                    loadData();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFilter.setSubForumSelected(false);
            }
        });
        mPopupFilter.show(mFilter);
        mFilter.setSubForumSelected(true);
    }

    /**
     * Offers two groups, content (all, digest, recommend, then the forum's custom types as
     * content-custom-<key>) and order (by reply or by subject), and needs a loaded forum.
     */
    private void showPopupMore() {
        if (mPopupMore != null) {
            mPopupMore.dismiss();
        }
        if (mForum == null) {
            return;
        }
        ArrayList<AttentionPopupFilter.Group> groups = new ArrayList<>();
        AttentionPopupFilter.Group group = new AttentionPopupFilter.Group();
        groups.add(group);
        group.name = getString(R.string.attention_popup_more_content);
        group.items = new ArrayList<>();
        group.items.add(new AttentionPopupFilter.Item("content-all", getString(R.string.attention_popup_more_content_all)));
        group.items.add(new AttentionPopupFilter.Item("content-digest", getString(R.string.attention_popup_more_content_digest)));
        group.items.add(new AttentionPopupFilter.Item("content-recommend", getString(R.string.attention_popup_more_content_recommend)));
        if (mThreadTypes != null && mThreadTypes.types != null) {
            for (Map.Entry<String, String> entry: mThreadTypes.types.entrySet()) {
                group.items.add(new AttentionPopupFilter.Item("content-custom-" + entry.getKey(), entry.getValue()));
            }
        }

        AttentionPopupFilter.Group group1 = new AttentionPopupFilter.Group();
        groups.add(group1);
        group1.name = getString(R.string.attention_popup_more_order);
        group1.items = new ArrayList<AttentionPopupFilter.Item>() {
            {
                add(new AttentionPopupFilter.Item("order-reply", getString(R.string.attention_popup_more_order_reply)));
                add(new AttentionPopupFilter.Item("order-subject", getString(R.string.attention_popup_more_order_subject)));
            }
        };

        HashSet<String> ids = new HashSet<>();
        String defaultContentId;
        // Maps the current flags to one content id, with digest checked before recommend and
        // recommend before a custom type.
        if (mDigest) {
            defaultContentId = "content-digest";
        } else if (mRecommend) {
            defaultContentId = "content-recommend";
        } else if (mTypeId != 0) {
            defaultContentId = "content-custom-" + mTypeId;
        } else {
            defaultContentId = "content-all";
        }
        ids.add(defaultContentId);
        String defaultOrderId;
        if (mOrderBySubject) {
            defaultOrderId = "order-subject";
        } else {
            defaultOrderId = "order-reply";
        }
        ids.add(defaultOrderId);

        final String contentId = defaultContentId;
        final String orderId = defaultOrderId;
        // The click handler replaces the choice in the tapped group and keeps the other group's
        // choice from when the popup opened. For example, opening with content-all and order-reply
        // and then tapping order-subject gives {content-all, order-subject}.
        mPopupMore = new AttentionPopupFilter(getActivity(), 3, groups, ids, new AttentionPopupFilter.OnItemClickListener() {
            @Override
            public void onClick(AttentionPopupFilter.Item item) {
                HashSet<String> ids = new HashSet<>();
                if (item.id.startsWith("content-")) {
                    ids.add(item.id);
                } else {
                    ids.add(contentId);
                }
                if (item.id.startsWith("order-")) {
                    ids.add(item.id);
                } else {
                    ids.add(orderId);
                }
                mPopupMore.setSelectedIds(ids);
                mFilter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupMore.dismiss();
                    }
                }, 50);
                // The custom type id is parsed back from the content-custom- suffix and stays 0
                // unless a custom type was picked.
                int typeId = 0;
                for (String id: ids) {
                    if (id.startsWith("content-custom-")) {
                        typeId = Integer.valueOf(id.substring("content-custom-".length()));
                    }
                }
                boolean digest = ids.contains("content-digest");
                boolean recommend = ids.contains("content-recommend");
                boolean orderBySubject = ids.contains("order-subject");
                // Only an actual change of filters resets the lists and reloads page 1; re-picking
                // the current options only closes the popup.
                if (typeId != mTypeId || digest != mDigest || recommend != mRecommend || orderBySubject != mOrderBySubject) {
                    mSelectedTab = AttentionFilterView.TAB_ALL;
                    mTypeId = typeId;
                    mDigest = digest;
                    mRecommend = recommend;
                    mOrderBySubject = orderBySubject;
                    mPageIndex = 1;
                    mLoadingMore = true;
                    mData.clear();
                    mTidSet.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setFooter(true, null);
                    m24hData.clear();
                    m24hAdapter.notifyDataSetChanged();
                    m24hAdapter.setFooter(true, null);
                    mHasNews = false;
                    mNewsData.clear();
                    mNewsAdapter.notifyDataSetChanged();
                    mNewsAdapter.setFooter(true, null);
                    mHasVideos = false;
                    mVideoData.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    mVideoAdapter.setFooter(true, null);
                    mScrollY = 0;
                    updateView(loadDataStateView.getLoadDataState());
                    loadData();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFilter.setMoreSelected(false);
            }
        });
        mPopupMore.show(mFilter);
        mFilter.setMoreSelected(true);
    }

    /**
     * levelSetting maps each level to the value needed to finish it. The loop walks up from level
     * 1 to the first level whose maximum reaches value, and returns that level with the percent
     * covered since the previous maximum. For example, {1:100, 2:300} and value 250 give (2,
     * 150*100/200 = 75).
     */
    private Pair<Integer, Integer> getLevelProgress(HashMap<Integer, Integer> levelSetting, int value) {
        if (levelSetting != null) {
            int level = 1;
            int prevMax = 0;
            while (true) {
                Integer max = levelSetting.get(level);
                if (max != null) {
                    if (value <= max) {
                        return new Pair<>(level, (value - prevMax) * 100 / (max - prevMax));
                    }
                    prevMax = max;
                } else {
                    // A map with no level 1 gives (0, 0); a value past the last level gives that
                    // last level at 100.
                    if (level == 1) {
                        return new Pair<>(0, 0);
                    } else {
                        return new Pair<>(level - 1, 100);
                    }
                }
                level++;
            }
        }
        return new Pair<>(0, 0);
    }

    /**
     * Animates the level bar from startValue to the current pvalue, level by level; it does
     * nothing below API 11, where property animators are unavailable, or when the value did not
     * rise.
     */
    private void animatePrestige(int startValue) {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        if (mPrestige == null || startValue >= mPrestige.pvalue) {
            return;
        }

        Pair<Integer, Integer> start = getLevelProgress(mPrestige.plevel_setting, startValue);
        Pair<Integer, Integer> end = getLevelProgress(mPrestige.plevel_setting, mPrestige.pvalue);

        ArrayList<Animator> animators = new ArrayList<>();
        int level = start.first;
        int progress = start.second;
        // Each 200 ms segment fills a level: the start level from its progress to 100, each level
        // in between from 0 to 100, and the end level from 0 to its final percent. For example,
        // (2, 40) to (4, 20) plays 40→100, 0→100, then 0→20.
        while (level < end.first) {
            animators.add(ObjectAnimator.ofInt(mHeaderLevelProgressBar, "progress", progress, 100)
                    .setDuration(PRESTIGE_ANIMATION_INTERVAL));
            level++;
            progress = 0;
        }
        animators.add(ObjectAnimator.ofInt(mHeaderLevelProgressBar, "progress", progress, end.second)
                .setDuration(PRESTIGE_ANIMATION_INTERVAL));

        // A running set is ended first, which jumps it to its final values before the new set
        // starts.
        if (mPrestigeAnimator != null) {
            mPrestigeAnimator.end();
            mPrestigeAnimator = null;
        }
        mPrestigeAnimator = new AnimatorSet();
        mPrestigeAnimator.playSequentially(animators);
        mPrestigeAnimator.start();
    }

    /**
     * Shows a back-to-top tip after the list has been scrolled toward the top fast enough for
     * three seconds. A drag stamps the start time, onScrolled adds up the negative dy, and a later
     * state change with a fast enough upward speed schedules the tip. Any dy of 0 or more, an idle
     * state or a speed that is too low cancels the tracking.
     */
    class TipsBackToTopHelper extends RecyclerView.OnScrollListener {

        private static final int TIPS_SHOW_DELAY = 3000;
        private static final int TIPS_HIDE_DELAY = 3000;

        /**
         * Uptime when tracking began; 0 means no tracking is in progress.
         */
        private long mStartTime;
        /**
         * Sum of the dy values scrolled toward the top, so it is zero or negative.
         */
        private int mDistance;
        /**
         * True once start() has scheduled the show check, so later state changes do not restart
         * the 3 s wait.
         */
        private boolean mTracking;

        /**
         * Re-checks the speed over the whole tracked window before showing the tip, and schedules
         * the hide 3 s later, replacing any pending hide.
         */
        private Runnable mTipsBackToTopShow = new Runnable() {
            @Override
            public void run() {
                if (isEnabled() && computeVelocity() <= -mMinFlyingVelocity) {
                    mTipsBackToTop.setVisibility(View.VISIBLE);
                    mTipsBackToTop.setAlpha(0);
                    mTipsBackToTop.animate().alpha(1.0f).setListener(null);
                    mTipsBackToTop.removeCallbacks(mTipsBackToTopHide);
                    mTipsBackToTop.postDelayed(mTipsBackToTopHide, TIPS_HIDE_DELAY);
                } else {
                    cancel();
                }
            }
        };

        /**
         * Fades the tip out and sets it to GONE when the fade ends.
         */
        private Runnable mTipsBackToTopHide = new Runnable() {
            @Override
            public void run() {
                mTipsBackToTop.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTipsBackToTop.setVisibility(View.GONE);
                    }
                });
            }
        };

        /**
         * Tracking runs only on the all-threads tab with a forum loaded.
         */
        private boolean isEnabled() {
            return mForum != null && mSelectedTab == AttentionFilterView.TAB_ALL;
        }

        /**
         * Pixels per second over the tracked time; for example, -3000 px in 1500 ms gives -2000,
         * which is fast enough when the minimum fling velocity is 2000 or less.
         */
        private long computeVelocity() {
            if (mStartTime != 0) {
                long time = SystemClock.uptimeMillis() - mStartTime;
                if (time != 0) {
                    return mDistance * 1000L / time;
                }
            }
            return 0;
        }

        /**
         * Restarts the timing window from now, so the 3 s check measures only the scrolling after
         * the first fast state change.
         */
        private void start() {
            mStartTime = SystemClock.uptimeMillis();
            mDistance = 0;
            mTracking = true;

            mTipsBackToTop.removeCallbacks(mTipsBackToTopShow);
            mTipsBackToTop.postDelayed(mTipsBackToTopShow, TIPS_SHOW_DELAY);
        }

        /**
         * Stops tracking and any pending show, but leaves a tip that is already visible to its own
         * hide timer.
         */
        private void cancel() {
            if (mStartTime != 0) {
                mStartTime = 0;
                mDistance = 0;
                mTracking = false;

                mTipsBackToTop.removeCallbacks(mTipsBackToTopShow);
            }
        }

        /**
         * The first drag only stamps the start time. Later state changes either confirm a fast
         * upward scroll and start tracking, or cancel it; an idle state always cancels.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (isEnabled()) {
                if (mStartTime == 0) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mStartTime = SystemClock.uptimeMillis();
                    }
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        cancel();
                    } else if (computeVelocity() <= -mMinFlyingVelocity) {
                        if (!mTracking) {
                            start();
                        }
                    } else {
                        cancel();
                    }
                }
            }
        }

        /**
         * Distance is counted only after a drag has stamped the start time.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isEnabled()) {
                if (dy < 0) {
                    if (mStartTime > 0) {
                        mDistance += dy;
                    }
                } else {
                    cancel();
                }
            }
        }
    }

    /**
     * Argument key under which newInstance stores the requested fid.
     */
    private static final String FID = "fid";
    /**
     * Duration in milliseconds of each segment of the prestige bar animation.
     */
    private static final int PRESTIGE_ANIMATION_INTERVAL = 200;
    /**
     * Request code passed with the login intent when a reply asks for login.
     */
    private static final int RC_LOGIN = 1;

    private static final String TAG = "AttentionFragment";

    /**
     * Level icons for levels 1 to 15, indexed by plevel minus 1.
     */
    private final Integer[] levelIcons = new Integer[] {
        R.drawable.ico_1, R.drawable.ico_2, R.drawable.ico_3, R.drawable.ico_4, R.drawable.ico_5, R.drawable.ico_6,
        R.drawable.ico_7, R.drawable.ico_8, R.drawable.ico_9, R.drawable.ico_10, R.drawable.ico_11, R.drawable.ico_12,
        R.drawable.ico_13, R.drawable.ico_14, R.drawable.ico_15};

    private LoadDataStateView loadDataStateView;

    private AttentionSwipeRefreshLayout mContainer;

    private AttentionFilterView mFilter;

    private View mHeaderImageContainer;
    private SimpleDraweeView mHeaderImage;

    private View mHeaderInfo;
    private SimpleDraweeView mHeaderIcon;
    private TextView mHeaderAttentionCount;
    private TextView mHeaderPostCount;
    private View mHeaderAttention;
    private View mHeaderLevel;
    private TextView mHeaderLevelText;
    private ProgressBar mHeaderLevelProgressBar;
    private View mHeaderSignCalendar;
    private View mHeaderCalendar;
    private View mHeaderSign;
    private TextView mHeaderSignText;

    private View mUserInfo;
    private SimpleDraweeView mUserAvatar;
    private TextView mUsername;
    private ImageView mNewMessage;

    private View mTipView;

    private View mToolbar;
    private View mToolbarBack;
    private TextView mToolbarTitle;
    private View mToolbarSearch;
    private View mCompose;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AttentionAdapter mAdapter;
    private Attention24hAdapter m24hAdapter;
    private AttentionNewsAdapter mNewsAdapter;
    private AttentionVideoAdapter mVideoAdapter;

    private View mTipsBackToTop;
    private TipsBackToTopHelper mTipsBackToTopHelper;

    private int mTouchSlop;
    private int mMinFlyingVelocity;

    /**
     * Fid from the arguments; 0 selects followed mode.
     */
    private int mRequestedFid;
    /**
     * Scroll offset that drives the collapsing header, as computed in the list's scroll listener;
     * several handlers reset it to 0 when the content changes.
     */
    private int mScrollY;
    
    private String mGameName;
    /**
     * Fid of the game chosen from the followed list, kept across attention-list refreshes so the
     * same game stays selected.
     */
    private int mGameFid;

    /**
     * Forum whose posts are requested; it can differ from mGameFid after a sub-forum redirect or a
     * sub-forum pick.
     */
    private int mFid;
    private int mSelectedTab;
    private int mTypeId;
    private boolean mDigest;
    private boolean mRecommend;
    private boolean mOrderBySubject;
    /**
     * Next page to request: 1 before the first page, then one past the last page applied.
     */
    private int mPageIndex;
    /**
     * True while a page request is pending, which stops the scroll listener from sending another.
     */
    private boolean mLoadingMore;

    private AttentionPopupGame mPopupGame;
    private AttentionPopupFilter mPopupFilter;
    private AttentionPopupFilter mPopupMore;

    /**
     * Followed forums sorted by pvalue; null until the first list reply and in fixed-forum mode.
     */
    private ArrayList<GetAttentionListVar.AttentionForum> mAttentions;
    /**
     * Forum from the last page-1 reply; null means nothing is loaded, and most taps and tabs are
     * ignored while it is null.
     */
    private ForumDisplayVar.Forum mForum;
    private ArrayList<ForumDisplayVar.SubListItem> mSubList;
    private ForumDisplayVar.ThreadTypes mThreadTypes;
    private ForumDisplayVar.Prestige mPrestige;
    private ArrayList<ForumDisplayVar.ForumThread> mData = new ArrayList<>();
    /**
     * Tids already in mData, used to drop threads repeated across pages.
     */
    private HashSet<Integer> mTidSet = new HashSet<>();
    private ArrayList<ForumDisplayVar.ForumTopHotThreadItem> m24hData = new ArrayList<>();
    private boolean mHasNews;
    private ArrayList<ForumDisplayNewsVar.NewsItem> mNewsData = new ArrayList<>();
    private boolean mHasVideos;
    private ArrayList<ForumDisplayVideosVar.VideosItem> mVideoData = new ArrayList<>();

    private AnimatorSet mPrestigeAnimator;

    /**
     * Handles taps on the filter bar's tabs and its sub-forum and more buttons.
     */
    private AttentionFilterView.OnClickListener mFilterListener = new AttentionFilterView.OnClickListener() {
        @Override
        public void onClick(int id) {
            switch (id) {
            case AttentionFilterView.TAB_ALL:
                // Tapping the already-selected all-threads tab scrolls to the top and redraws.
                if (mForum != null && mSelectedTab == id) {
                    mScrollY = 0;
                    mRecyclerView.scrollToPosition(0);
                    updateView(loadDataStateView.getLoadDataState());
                }
                // falls through: switching to the all-threads tab is handled below
            case AttentionFilterView.TAB_24H:
                // Switching between all threads and 24h only changes mSelectedTab and swaps
                // adapters, since both lists came with the same page-1 reply.
                if (mForum != null && mSelectedTab != id) {
                    if (id == AttentionFilterView.TAB_ALL) {
                        MobclickAgent.onEvent(getContext(), "帖子列表页_全部帖子", new HashMap<String, String>() {
                            {
                                put("fid", String.valueOf(mFid));
                            }
                        });
                    } else {
                        MobclickAgent.onEvent(getContext(), "帖子列表页_24h热帖", new HashMap<String, String>() {
                            {
                                put("fid", String.valueOf(mFid));
                            }
                        });
                    }

                    mSelectedTab = id;
                    mScrollY = 0;
                    updateView(loadDataStateView.getLoadDataState());
                }
                break;
            case AttentionFilterView.TAB_VIDEO:
                if (mForum != null && mSelectedTab != id) {
                    MobclickAgent.onEvent(getContext(), "帖子列表页_视频", new HashMap<String, String>() {
                        {
                            put("fid", String.valueOf(mFid));
                        }
                    });

                    mSelectedTab = id;
                    mScrollY = 0;
                    // Videos are fetched the first time their tab is chosen for a forum; later
                    // visits reuse the list until a forum or filter change clears it.
                    if (mVideoData.size() == 0) {
                        mVideoAdapter.setFooter(true, null);
                        ApiClient2.getForumVideosList(mFid, true);
                    }
                    updateView(loadDataStateView.getLoadDataState());
                }
                break;
            case AttentionFilterView.TAB_NEWS:
                if (mForum != null && mSelectedTab != id) {
                    MobclickAgent.onEvent(getContext(), "帖子列表页_新闻", new HashMap<String, String>() {
                        {
                            put("fid", String.valueOf(mFid));
                        }
                    });

                    mSelectedTab = id;
                    mScrollY = 0;
                    // News is fetched lazily in the same way as videos.
                    if (mNewsData.size() == 0) {
                        mNewsAdapter.setFooter(true, null);
                        ApiClient2.getForumNewsList(mFid, true);
                    }
                    updateView(loadDataStateView.getLoadDataState());
                }
                break;
            case AttentionFilterView.SUB_FORUM:
                MobclickAgent.onEvent(getContext(), "帖子列表页_子版块", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                    }
                });
                // Opens the sub-forum popup, which returns at once when the forum has no sub-list.
                showPopupSubForum();
                break;
            case AttentionFilterView.MORE:
                MobclickAgent.onEvent(getContext(), "帖子列表页_筛选", new HashMap<String, String>() {
                    {
                        put("fid", String.valueOf(mFid));
                    }
                });
                // Opens the content and order filter popup, which needs a loaded forum.
                showPopupMore();
                break;
            }
        }
    };
}

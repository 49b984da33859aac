/*
 * Shows the comments under one forum post in a paged, pull-to-refresh list and lets the signed-in
 * user reply to the post or to a single comment. Requests go out through ApiClient2, and results
 * come back as EventBus events handled on the main thread. For that reason the fragment registers
 * in onViewCreated and unregisters in onDestroyView. mReplyCommentId drives the reply box: -1
 * hides it, 0 targets the post, and a positive value targets the comment with that id. Drafts are
 * stored per post and target in SharedPreferences as the user types, and they are removed once a
 * comment is sent.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadCommentAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.GetCommentEvent;
import com.duowan.bbs.event.SendCommentEvent;
import com.duowan.bbs.event.ZanEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.SwipeBackView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ThreadCommentFragment extends BaseFragment {
    private static final String TAG = "ThreadCommentFragment";
    private static final String THREAD = "thread";
    private static final String POST = "post";
    private static final String REPLY_COMMENT_ID = "reply_comment_id";

    private ViewThreadVar.ForumThread mThread;
    private ViewThreadVar.ForumPost mPost;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ThreadCommentAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mCommentBox;
    private EditText mCommentEditText;
    private Button mCommentButton;
    private ProgressDialogFragment mDialogFragment;
    /**
     * Reply target: -1 means no reply box, 0 means the post itself, and a positive value is the id
     * of a comment in mData.
     */
    private int mReplyCommentId;
    /**
     * Next page to request. It starts at 1 and moves forward only after a successful, full page.
     */
    private int mPageIndex;
    /**
     * Set once a page comes back with fewer rows than perpage. It stops the scroll listener from
     * asking for more.
     */
    private boolean mNoMore;
    /**
     * Keeps a second page request from being fired while one is still pending.
     */
    private boolean mLoadingMore;
    /**
     * Comments shown below the post header. The comment at index i sits at adapter position i + 1,
     * because position 0 is the header.
     */
    private ArrayList<ViewThreadVar.ForumComment> mData;
    /**
     * Ids already in mData, used to drop repeats when later pages overlap. It is null until the
     * first successful page-1 response builds it.
     */
    private HashSet<Integer> mIdSet;

    /**
     * Recomputed by the global layout listener from the visible window height.
     */
    private boolean isKeyboardShowed;

    /**
     * The thread and post travel as JSON strings and are parsed back in onCreate.
     */
    public static ThreadCommentFragment newInstance(String thread, String post, int replyCommentId) {
        ThreadCommentFragment f = new ThreadCommentFragment();
        Bundle args = new Bundle();
        args.putString(THREAD, thread);
        args.putString(POST, post);
        args.putInt(REPLY_COMMENT_ID, replyCommentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // A parse failure leaves the field null, and the checks below turn that into an
        // IllegalArgumentException, so bad arguments fail when the fragment is created.
        try {
            mThread = gson.fromJson(getArguments().getString(THREAD), ViewThreadVar.ForumThread.class);
        } catch (JsonSyntaxException e) {}
        try {
            mPost = new Gson().fromJson(getArguments().getString(POST), ViewThreadVar.ForumPost.class);
        } catch (JsonSyntaxException e) {}
        if (mThread == null) {
            throw new IllegalArgumentException("Invalid thread.");
        }
        if (mPost == null) {
            throw new IllegalArgumentException("Invalid post.");
        }
        mReplyCommentId = getArguments().getInt(REPLY_COMMENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thread_comment, container, false);

        ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                hideSoftInput();
                // Exceptions from onBackPressed are swallowed on swipe-back, while the toolbar
                // back button calls it directly.
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_comment_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.thread_comment_recycler_view);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A touch on the list closes any open reply box and hides the keyboard. Returning
                // false lets the list still scroll and receive clicks.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (mReplyCommentId >= 0) {
                        mReplyCommentId = -1;
                        updateView();
                    }
                    if (isKeyboardShowed) {
                        hideSoftInput();
                    }
                }
                return false;
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This runs only when scrolling stops, no load is pending and more pages may
                // exist. Reaching the last adapter position, the footer row, requests mPageIndex
                // and switches the footer to its loading state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mNoMore && !mLoadingMore) {
                    int pos = mLayoutManager.findLastVisibleItemPosition();
                    if (pos >= mAdapter.getItemCount() - 1) {
                        mLoadingMore = true;
                        mAdapter.setFooter(true, null, null);
                        loadData();
                    }
                }
            }
        });

        view.findViewById(R.id.thread_comment_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                getActivity().onBackPressed();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.thread_comment_toolbar_title);
        title.setText(mPost.number);

        mCommentBox = view.findViewById(R.id.ll_comment_box);
        // Hidden until updateView opens it for a reply target.
        mCommentBox.setVisibility(View.GONE);
        mCommentEditText = (EditText) view.findViewById(R.id.et_comment);
        mCommentEditText.addTextChangedListener(textWatcher);
        mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The send action is consumed even for blank text, but only non-blank text is
                    // sent.
                    if (TextUtils.getTrimmedLength(mCommentEditText.getText()) > 0) {
                        comment();
                    }
                    return true;
                }
                return false;
            }
        });
        mCommentButton = (Button) view.findViewById(R.id.btn_comment);
        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity)(getContext())).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // This is the part of the root height not covered by the visible frame. For
                // example, a root height of 1920 and a visible frame of 1000 gives 920, which is
                // above 480, so the keyboard counts as shown.
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean old = isKeyboardShowed;
                // the keyboard counts as shown when it covers more than a quarter of the screen
                isKeyboardShowed = (heightDifference > screenHeight / 4);
                // The list scrolls to the item being answered only on a hidden-to-shown change and
                // only while a reply target is open. Posting the scroll lets the list relayout at
                // its new height first.
                if (isKeyboardShowed && !old) {
                    if (mReplyCommentId >= 0) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToCurrentEdit();
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration must come before loadData so the page-1 GetCommentEvent reaches this
        // fragment.
        EventBus.getDefault().register(this);

        mPageIndex = 1;
        mNoMore = false;
        mLoadingMore = false;
        mData = new ArrayList<>();
        // Comments embedded in the post fill the list until the first page-1 response replaces
        // them.
        if (mPost.comments != null && mPost.comments.list != null) {
            mData.addAll(mPost.comments.list);
        }
        mIdSet = null;
        mAdapter = new ThreadCommentAdapter(getContext(), mThread, mPost, mData, new ThreadCommentAdapter.OnCommentListener() {
            @Override
            public void onComment(int replyCommentId, int authorid, String author) {
                if (!LoginStatus.getLoginUser().isLogin()) {
                    hideSoftInput();
                    startActivity(LoginController.getLoginIntent(getActivity()));
                } else if (replyCommentId > 0 && authorid == LoginStatus.getLoginUser().getUserId()) {
                    hideSoftInput();
                    mReplyCommentId = -1;
                    updateView();
                } else {
                    mReplyCommentId = replyCommentId;
                    updateView();
                    recoverEdit();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        updateView();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recoverEdit();
            }
        }, 100);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows or hides the reply box based on mReplyCommentId and sets the hint to name what is
     * being answered. For a comment the hint is the label, "#" and its author; for the post it is
     * its number, "#" and author. A comment id not found in mData leaves the hint as just ":".
     */
    private void updateView() {
        if (mReplyCommentId < 0) {
            mCommentBox.setVisibility(View.GONE);
        } else {
            mCommentBox.setVisibility(View.VISIBLE);
            String author = "";
            if (mReplyCommentId > 0) {
                for (ViewThreadVar.ForumComment comment : mData) {
                    if (comment.id == mReplyCommentId) {
                        author = getString(R.string.thread_button_comment) + "#" + comment.author;
                        break;
                    }
                }
            } else {
                author = mPost.number + "#" + mPost.author;
            }
            mCommentEditText.setHint(author + ":");
        }
    }

    /**
     * With no target, this clears the box; the resulting text change reaches saveEdit, which
     * stores nothing while the target is -1. Otherwise it loads the draft, puts the cursor at its
     * end, and either scrolls to the target if the keyboard is already up or opens the keyboard,
     * whose appearance then triggers the scroll from the layout listener.
     */
    private void recoverEdit() {
        if (mReplyCommentId < 0) {
            mCommentEditText.setText("");
        } else {
            SharedPreferences prefs = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE);
            // The key pairs the post pid with the target id, so drafts to the post (cid 0) and to
            // each comment are kept apart.
            String key = "pid-" + mPost.pid + "-cid-" + mReplyCommentId;
            String text = prefs.getString(key, "");
            mCommentEditText.setText(text);
            mCommentEditText.setSelection(text.length());
            mCommentEditText.requestFocus();
            if (isKeyboardShowed) {
                scrollToCurrentEdit();
            } else {
                showSoftInput();
            }
        }
    }

    /**
     * Called from the text watcher on every change, so the stored draft follows the box while a
     * target is open.
     */
    private void saveEdit() {
        if (mReplyCommentId >= 0) {
            SharedPreferences prefs = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE);
            String key = "pid-" + mPost.pid + "-cid-" + mReplyCommentId;
            prefs.edit().putString(key, mCommentEditText.getText().toString()).apply();
        }
    }

    /**
     * Drops the stored draft for the current target after a successful send. It must run before
     * mReplyCommentId is reset, because the key is built from it.
     */
    private void finishEdit() {
        if (mReplyCommentId >= 0) {
            SharedPreferences prefs = getActivity().getSharedPreferences("comment_edit", Context.MODE_PRIVATE);
            String key = "pid-" + mPost.pid + "-cid-" + mReplyCommentId;
            prefs.edit().remove(key).apply();
            mCommentEditText.setText("");
        }
    }

    /**
     * For a post reply, this scrolls to position 1, the first comment, at an offset of 38 dp
     * rounded to pixels; density 3.0 gives 114.5, which is cast to 114.
     */
    private void scrollToCurrentEdit() {
        if (mReplyCommentId == 0) {
            int offset = (int) (38 * getResources().getDisplayMetrics().density + 0.5f);
            mLayoutManager.scrollToPositionWithOffset(1, offset);
        } else if (mReplyCommentId > 0) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id == mReplyCommentId) {
                    // Comment i is at adapter position i + 1. Placing the next row, i + 2, with
                    // its top at the list's height lines the answered comment up against the
                    // list's bottom edge.
                    mLayoutManager.scrollToPositionWithOffset(i + 2, mRecyclerView.getHeight());
                    break;
                }
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send button is enabled only for non-blank text, and the draft is stored after
            // each change.
            mCommentButton.setEnabled(TextUtils.getTrimmedLength(mCommentEditText.getText()) > 0);
            saveEdit();
        }
    };

    /**
     * Hides the keyboard, then either opens login or shows a progress dialog and sends the text
     * with the current target id. The dialog is closed when the matching SendCommentEvent arrives.
     */
    private void comment() {
        hideSoftInput();
        if (!LoginStatus.getLoginUser().isLogin()) {
            startActivity(LoginController.getLoginIntent(getActivity()));
        } else {
            mDialogFragment = ProgressDialogFragment.newInstance();
            mDialogFragment.showDialog(getActivity());
            ApiClient2.pubComment2(new SendCommentReq(mCommentEditText.getText().toString(), mPost.tid, mPost.pid, mReplyCommentId));
            // Analytics event tagged with the post's tid and pid.
            MobclickAgent.onEvent(getContext(), "帖子评论页_发送", new HashMap<String, String>() {{
                put("tid", String.valueOf(mPost.tid));
                put("pid", String.valueOf(mPost.pid));
            }});
        }
    }

    private void showSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            mCommentEditText.requestFocus();
            InputMethodManager im = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            im.showSoftInput(mCommentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Focus moves to the edit box first, so its window token is the one handed to the
            // input manager.
            mCommentEditText.requestFocus();
            InputMethodManager im = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        }
    }

    private void reload() {
        // Always asks for page 1; the GetCommentEvent handler then resets the list and the set of
        // seen ids.
        ApiClient2.getPostComment2(mPost.tid, mPost.pid, 1, false);
    }

    private void loadData() {
        // Asks for the current mPageIndex, which the response handler advances.
        ApiClient2.getPostComment2(mPost.tid, mPost.pid, mPageIndex, true);
    }

    public void onEventMainThread(ZanEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Only likes for this thread count. For a post with first == 1 the request must carry pid
        // 0; otherwise it must carry this post's pid.
        if (event.req.tid != mPost.tid || (mPost.first == 1 && event.req.pid != 0) || (mPost.first != 1 && event.req.pid != mPost.pid)) {
            return;
        }
        if (event.isSuccess()) {
            mAdapter.zanThread();
        } else {
            // The failure toast is shown only for non-duplicate failures and only while the
            // fragment is resumed and visible.
            if (!event.isDuplicate() && isResumed() && isVisible()) {
                AppToast.makeText(getActivity(), "点赞失败", R.drawable.pic_failed, 0).show();
            }
        }
    }

    public void onEventMainThread(SendCommentEvent event) {
        if (event.req.tid != mPost.tid || event.req.pid != mPost.pid) {
            return;
        }
        // The progress dialog is closed for success and failure alike.
        if (mDialogFragment != null) {
            mDialogFragment.dismissDialog();
            mDialogFragment = null;
        }
        if (!event.isSuccess()) {
            if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, 0).show();
            } else if (event.e != null) {
                AppToast.makeText(getActivity(), "点评失败", R.drawable.pic_failed, 0).show();
            }
        } else {
            AppToast.makeText(getActivity(), "点评成功", R.drawable.pic_success, 0).show();
            // On success, the comment count is raised and the new comment is built locally from
            // the sent text and the member returned in the response.
            if (mPost.comments == null) {
                mPost.comments = new ViewThreadVar.ForumComments();
            }
            mPost.comments.count ++;
            ViewThreadVar.ForumComment comment = new ViewThreadVar.ForumComment();
            comment.id = (int) SystemClock.uptimeMillis();
            comment.comment = event.req.message;
            comment.authorid = event.rsp.Variables.member_uid;
            comment.author = event.rsp.Variables.member_username;
            // When answering a comment, the replied-to fields are copied from that comment if it
            // is still in mData.
            if (mReplyCommentId > 0) {
                for (ViewThreadVar.ForumComment item : mData) {
                    if (item.id == mReplyCommentId) {
                        comment.replied_uid = item.authorid;
                        comment.replied_username = item.author;
                        break;
                    }
                }
            }
            // The new comment becomes adapter position 1. The former first comment moves to 2 and
            // is redrawn when mData now holds at least two items, and the header at 0 is redrawn
            // for the new count.
            mData.add(0, comment);
            mAdapter.notifyItemInserted(1);
            if (mData.size() >= 2) {
                mAdapter.notifyItemChanged(2);
            }
            mAdapter.notifyItemChanged(0);
            // The draft is removed while the target is still set; only then is the box closed and
            // cleared.
            finishEdit();
            mReplyCommentId = -1;
            updateView();
            recoverEdit();
        }
    }

    public void onEventMainThread(GetCommentEvent event) {
        if (event.req.tid != mPost.tid || event.req.pid != mPost.pid) {
            return;
        }
        // A response for a page other than the current one is dropped, except page 1, which is
        // always accepted because a refresh resets paging.
        if (event.req.pageIndex != mPageIndex && event.req.pageIndex != 1) {
            return;
        }
        if (event.req.pageIndex == 1) {
            mRefreshLayout.setRefreshing(false);
        }
        if (!event.isSuccess()) {
            // On failure, the footer becomes a retry button that requests the same mPageIndex
            // again.
            mLoadingMore = false;
            mAdapter.setFooter(false, getString(R.string.load_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingMore = true;
                    mAdapter.setFooter(true, null, null);
                    loadData();
                }
            });
        } else {
            mPageIndex = event.req.pageIndex;
            // Page 1 replaces the whole list and rebuilds the set of seen ids from it.
            if (mPageIndex == 1) {
                mData.clear();
                mIdSet = new HashSet<Integer>();
                if (event.rsp.Variables.list != null) {
                    mData.addAll(event.rsp.Variables.list);
                    for (ViewThreadVar.ForumComment item : event.rsp.Variables.list) {
                        mIdSet.add(item.id);
                    }
                }
                // The rows were refilled and may differ in number, so the whole list is notified.
                mAdapter.notifyDataSetChanged();
            } else {
                // Later pages append only unseen ids. For example, with 20 rows and 15 new ones,
                // the insert covers adapter positions 21 to 35, since position 0 is the header.
                int start = mData.size();
                if (event.rsp.Variables.list != null) {
                    for (ViewThreadVar.ForumComment item : event.rsp.Variables.list) {
                        if (mIdSet.add(item.id)) {
                            mData.add(item);
                        }
                    }
                    if (mData.size() - start > 0) {
                        mAdapter.notifyItemRangeInserted(start + 1, mData.size() - start);
                    }
                }
            }
            mLoadingMore = false;
            // A full page may have a successor. With perpage 20, a page of 20 rows moves on to the
            // next page, while 7 rows, or a null list, sets mNoMore.
            if (event.rsp.Variables.list != null && event.rsp.Variables.list.size() == event.rsp.Variables.perpage) {
                mPageIndex++;
                mNoMore = false;
                mAdapter.setFooter(false, null, null);
            } else {
                mNoMore = true;
                mAdapter.setFooter(false, null, null);
            }
        }
    }
}

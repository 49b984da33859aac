/*
 * A comment bar whose frame holds three panels: the input row (an EditText with either a send
 * button or a page label), a "more" panel holding either a menu or a picture picker, and a page
 * picker. The constructor inflates the layout, and init, run from onFinishInflate, looks up every
 * child and wires the listeners, so the other methods rely on it having run. A global layout
 * listener judges whether the soft keyboard is up and stores that in isKeyboardShowed, which
 * drives the send button, the back key and isReset. The host learns of sends through
 * OnCommentListener and of page changes through OnSelectPageListener, and reads the content back
 * with getText and getSelectedPicList before calling clear.
 */
package com.duowan.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectFriendActivity;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentView extends FrameLayout {

    /**
     * Set only by the global layout listener in init, from the height of the visible window frame,
     * not by asking the input method.
     */
    private boolean isKeyboardShowed;
    private EditText commentEditText;
    private Button commentButton;
    private AddPicView addPicView;
    private View commentView;
    private CommentPageView commentPageView;
    private View commentMoreView;
    private View menuView;
    private TextView pageTextView;
    private TextView badgeTextView;
    private OnCommentListener onCommentListener;
    private OnSelectPageListener onSelectPageListener;


    /**
     * Enables the send button only while the box holds at least one character; a lone space counts
     * as text because only emptiness is checked.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(commentEditText.getText().toString())) {
                commentButton.setEnabled(true);
            } else {
                commentButton.setEnabled(false);
            }
        }
    };

    /**
     * Returns false so the EditText still handles the touch itself, such as placing the cursor; on
     * finger lift the keyboard is forced up and the more panel, if open, is closed.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                toggleSoftInputAndMoreView();
            }
            return false;
        }
    };

    /**
     * One listener routes every clickable child by view id; the talk and emotion entries are wired
     * to it but do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_menu) {
                toggleMoreViewVisible();
                // Each menu action also records an analytics event under a fixed event name.
                MobclickAgent.onEvent(getContext(), "帖子详情页_加");
            } else if (id == R.id.btn_comment) {
                // Closes the keyboard and any open panel before the host is told to send, so the
                // bar is back at rest when onComment runs.
                resetCommentView();
                if (onCommentListener != null) {
                    onCommentListener.onComment();
                }
            } else if (id == R.id.tv_comment_page) {
                // With one page or none the label ignores taps, so the picker never opens for a
                // single page.
                if (commentPageView.getTotalPage() > 1) {
                    commentView.setVisibility(View.GONE);
                    commentPageView.setVisibility(View.VISIBLE);
                    commentPageView.selectCurrentPage();
                }
            } else if (id == R.id.tv_comment_talk) {
            } else if (id == R.id.tv_comment_emotion) {
            } else if (id == R.id.tv_comment_pic) {
                showAddPicView();
                MobclickAgent.onEvent(getContext(), "帖子详情页_加_图片");
            } else if (id == R.id.tv_quick_comment) {
                toggleSoftInputAndMoreView();
            } else if (id == R.id.tv_comment_at) {
                SelectFriendActivity.startForResult(getContext());
                MobclickAgent.onEvent(getContext(), "帖子详情页_加_at好友");
            }
        }
    };

    public interface OnCommentListener {
        void onComment();
    }

    public interface OnSelectPageListener {
        void onSelectd(int page);
    }

    public CommentView(Context context) {
        this(context, null);
    }

    /**
     * Inflates with attachToRoot true so the layout's views become children of this frame; the
     * view fields stay null until init runs from onFinishInflate.
     */
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.comment_view, this, true);
    }

    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public void setOnSelectPageListener(OnSelectPageListener onSelectPageListener) {
        this.onSelectPageListener = onSelectPageListener;
    }

    /**
     * Emptying the text also disables the send button through textWatcher.
     */
    public void clear() {
        commentEditText.setText(null);
        addPicView.clear();
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return addPicView.getSelectedPicList();
    }

    public String getText() {
        return commentEditText.getText().toString();
    }

    /**
     * Both the label and the page picker get the numbers, and the picker's getTotalPage later
     * decides whether tapping the label opens it; setPage(2, 5) formats the label string with 2
     * and 5.
     */
    public void setPage(int curPage, int totalPage) {
        pageTextView.setText(getResources().getString(R.string.comment_thread_page, curPage, totalPage));
        commentPageView.setPage(curPage, totalPage);
    }

    public void addPic(ArrayList<ImageItem> selectedPicList) {
        addPicView.setSelectedPicList(selectedPicList);
    }

    public void atFriend(GetFriendVar.FriendItem friendItem) {
        atFriend(friendItem.username);
    }

    /**
     * Each panel is checked on its own and both lead back to the input row, so calling this with
     * nothing open only hides the keyboard.
     */
    public void resetCommentView() {
        hideSoftInput();
        if (commentMoreView.getVisibility() == View.VISIBLE) {
            commentView.setVisibility(VISIBLE);
            commentMoreView.setVisibility(GONE);
        }

        if (commentPageView.getVisibility() == View.VISIBLE) {
            commentView.setVisibility(VISIBLE);
            commentPageView.setVisibility(GONE);
        }
    }

    /**
     * True only when the keyboard is judged hidden and both panels are gone, the exact opposite of
     * the condition under which dispatchKeyEvent takes the back key.
     */
    public boolean isReset() {
        return !isKeyboardShowed && commentMoreView.getVisibility() != View.VISIBLE && commentPageView.getVisibility() != View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        commentView = findViewById(R.id.rl_comment_view);
        commentPageView = (CommentPageView)findViewById(R.id.comment_page_view);
        // A pick always hands control back to the input row; the label and the host listener are
        // updated only when isChanged reports a different page.
        commentPageView.setOnSelectPageListener(new CommentPageView.OnSelectPageListener() {
            public void onSelected(int page, boolean isChanged) {
                commentView.setVisibility(VISIBLE);
                commentPageView.setVisibility(GONE);
                if (isChanged) {
                    pageTextView.setText(getResources().getString(R.string.comment_thread_page, page, commentPageView.getTotalPage()));
                    if (onSelectPageListener != null) {
                        onSelectPageListener.onSelectd(page);
                    }
                }
            }
        });

        findViewById(R.id.fl_menu).setOnClickListener(clickListener);
        badgeTextView = (TextView)findViewById(R.id.tv_comment_badge);
        // The badge starts hidden and appears through showPicCount once pictures are chosen.
        badgeTextView.setVisibility(GONE);
        commentEditText = (EditText) findViewById(R.id.et_comment);
        commentEditText.setOnTouchListener(onTouchListener);
        commentEditText.addTextChangedListener(textWatcher);

        commentButton = (Button) findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(clickListener);

        pageTextView = (TextView) findViewById(R.id.tv_comment_page);
        pageTextView.setOnClickListener(clickListener);

        commentMoreView = findViewById(R.id.fl_more_view);
        // The more panel starts closed, so the first tap on the menu button takes the opening path
        // in toggleMoreViewVisible.
        commentMoreView.setVisibility(GONE);
        menuView = findViewById(R.id.comment_menu_view);
        findViewById(R.id.tv_comment_talk).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_emotion).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_pic).setOnClickListener(clickListener);
        findViewById(R.id.tv_quick_comment).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_at).setOnClickListener(clickListener);

        addPicView = (AddPicView)findViewById(R.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.AddPicViewCallback() {
            public void onClick(ImageItem imageItem) {
            }

            public void onDelete(ImageItem imageItem) {
            }

            // One or more pictures show the count, for example 3 shows "3"; zero hides the badge.
            public void showPicCount(int picCount) {
                if (picCount > 0) {
                    badgeTextView.setVisibility(View.VISIBLE);
                    badgeTextView.setText(String.valueOf(picCount));
                } else {
                    badgeTextView.setVisibility(View.GONE);
                }
            }
        });

        // After each layout pass the keyboard is judged up when the visible frame is shorter than
        // the root view by more than a quarter of its height: with a 1920 px root and a frame from
        // 0 to 1000 the gap is 920, above 480, so it counts as shown, while a 72 px status bar gap
        // alone does not. The cast needs the context to be an Activity.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                isKeyboardShowed = heightDifference > screenHeight / 4;
                toggleCommentButtonVisible(isKeyboardShowed);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed only while the keyboard or a panel is open, so the first press closes
        // them and a later press reaches the activity as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (isKeyboardShowed || commentMoreView.getVisibility() == View.VISIBLE || commentPageView.getVisibility() == View.VISIBLE) ) {
            resetCommentView();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Opening hides the keyboard and shows the panel 100 ms later through postDelayed; when the
     * panel is open, a visible picture picker steps back to the menu instead of closing, so from
     * the picker it takes two taps to close.
     */
    private void toggleMoreViewVisible() {
        if (commentMoreView.getVisibility() == GONE) {
            hideSoftInput();
            postDelayed(new Runnable() {
                public void run() {
                    commentMoreView.setVisibility(VISIBLE);
                    showMoreMenuView();
                }
            }, 100);
        } else {
            if (addPicView.getVisibility() == View.VISIBLE) {
                showMoreMenuView();
            } else {
                commentMoreView.setVisibility(GONE);
            }
        }
    }

    private void showAddPicView() {
        menuView.setVisibility(GONE);
        addPicView.setVisibility(VISIBLE);
    }

    private void showMoreMenuView() {
        menuView.setVisibility(VISIBLE);
        addPicView.setVisibility(GONE);
    }

    /**
     * The send button and the page label take turns in one slot: the button shows while typing or
     * with the more panel open, the label otherwise. The parameter shadows the field but is passed
     * the field's value by the layout listener.
     */
    private void toggleCommentButtonVisible(boolean isKeyboardShowed) {
        if (isKeyboardShowed || commentMoreView.getVisibility() == View.VISIBLE) {
            commentButton.setVisibility(VISIBLE);
            pageTextView.setVisibility(GONE);
        } else {
            commentButton.setVisibility(GONE);
            pageTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Raising the keyboard always closes the more panel, so the two never show together.
     */
    private void toggleSoftInputAndMoreView() {
        showSoftInput();
        if (commentMoreView.getVisibility() == VISIBLE) {
            commentMoreView.setVisibility(GONE);
        }
    }

    private void showSoftInput() {
        // getContext must return an Activity for this cast to succeed.
        Activity activity = (Activity)getContext();
        if (activity != null) {
            commentEditText.requestFocus();
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks the input method to open even where an implicit request would be
            // ignored.
            im.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /** 隐藏软键盘 */
    public void hideSoftInput() {
        Activity activity = (Activity)getContext();
        if (activity != null) {
            commentEditText.requestFocus();
            InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is keyed to the window token of the EditText; flag 0 sets no conditions on
            // when the keyboard may be hidden.
            im.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        }
    }

    private void atFriend(String friend) {
        int index = commentEditText.getSelectionStart();
        String content = "@" + friend + " ";
        SpannableString atFriend = new SpannableString(content);
        atFriend.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_thread_at_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentEditText.getEditableText().insert(index, atFriend);
    }
}

/*
 * Shows up to three comments of one forum post as tappable text rows plus a "more" line, and hides
 * itself when the post has no listed comments. setData stores the post and the thread author's id
 * and re-renders through updateView, which fills the rows with updateContent and the counter with
 * updateMore. A tap on a user name arrives as a TouchableSpan target, and a tap elsewhere on a row
 * arrives as the row view itself. One shared listener maps both kinds of tap to the caller's
 * OnClickListener, so no tap is reported until setOnClickListener has been called.
 */
package com.duowan.bbs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;

public class ThreadCommentSummaryView extends FrameLayout {

    private static final String TAG = ThreadCommentSummaryView.class.getSimpleName();
    private TouchableTextView[] mContents;
    private ThreadCommentSummaryView.OnClickListener mListener;

    private TextView mMore;
    private int mThreadAuthorId;

    private ViewThreadVar.ForumPost mPost;

    /**
     * A span tap carries the user id that appendUser boxed as its tag, hence the Integer cast. A
     * whole-row tap is matched to its row index, and the comment is reported only if the list
     * still has that many entries; for example, row 2 needs a list size of at least 3.
     */
    private TouchableTextView.OnClickListener mOnSpanClickListener = new TouchableTextView.OnClickListener() {

        @Override
        public void onClick(Object target) {
            if (mListener != null) {
                if (target instanceof TouchableTextView.TouchableSpan) {
                    mListener.onUserClicked((Integer) ((TouchableTextView.TouchableSpan) target).getTag());
                } else if (target instanceof TouchableTextView) {
                    for (int i = 0; i < mContents.length; i++) {
                        if (target == mContents[i] && mPost != null
                                && mPost.comments != null && mPost.comments.list != null && mPost.comments.list.size() > i) {
                            mListener.onCommentClicked(mPost.comments.list.get(i));
                        }
                    }
                }
            }
        }
    };

    public ThreadCommentSummaryView(Context context) {
        super(context);
        init();
    }

    public ThreadCommentSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreadCommentSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThreadCommentSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Rows are looked up by id, so the inflated layout must hold all three content ids and the
     * more id. Running updateView here, before any post is set, leaves the view GONE until setData
     * is called.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.thread_comment_summary, this);
        mContents = new TouchableTextView[3];
        mContents[0] = (TouchableTextView) findViewById(R.id.thread_comment_summary_content_1);
        mContents[1] = (TouchableTextView) findViewById(R.id.thread_comment_summary_content_2);
        mContents[2] = (TouchableTextView) findViewById(R.id.thread_comment_summary_content_3);
        mContents[0].setOnClickListener(mOnSpanClickListener);
        mContents[1].setOnClickListener(mOnSpanClickListener);
        mContents[2].setOnClickListener(mOnSpanClickListener);
        mMore = (TextView) findViewById(R.id.thread_comment_summary_more);
        updateView();
    }

    public void setData(int threadAuthorId, ViewThreadVar.ForumPost post) {
        mThreadAuthorId = threadAuthorId;
        mPost = post;
        updateView();
    }

    public void setOnClickListener(ThreadCommentSummaryView.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * A missing or empty list hides the view even when comments.count is positive, because rows
     * are built only from the list.
     */
    private void updateView() {
        if (mPost == null || mPost.comments == null || mPost.comments.list == null || mPost.comments.list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            updateContent();
            updateMore();
        }
    }

    private void updateContent() {
        // Unused rows are hidden. A list of 2 fills rows 0 and 1 and the second loop hides row 2;
        // a list of 5 fills all three rows and ignores the rest.
        int n = Math.min(mPost.comments.list.size(), mContents.length);
        int i;
        for (i = 0; i < n; i++) {
            ViewThreadVar.ForumComment comment = mPost.comments.list.get(i);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            appendUser(ssb, comment.authorid, comment.author);
            // A nonzero replied_uid marks a reply. It renders as the author, the reply string,
            // then the replied user, before ": " and the comment text.
            if (comment.replied_uid != 0) {
                ssb.append(getContext().getString(R.string.thread_reply));
                appendUser(ssb, comment.replied_uid, comment.replied_username);
            }
            ssb.append(": ");
            ssb.append(comment.comment);

            mContents[i].setVisibility(VISIBLE);
            mContents[i].setText(ssb);
        }
        for (i = n; i < mContents.length; i++) {
            mContents[i].setVisibility(GONE);
        }
    }

    /**
     * The user span covers exactly the appended name and is tagged with the uid. When the uid
     * matches the thread author's id, a space, an object replacement character carrying the author
     * badge image, and another space follow the name, outside the tappable span.
     */
    private void appendUser(SpannableStringBuilder ssb, int uid, String username) {
        int len = ssb.length();
        ssb.append(username);
        ssb.setSpan(new TouchableTextView.TouchableSpan(uid, mOnSpanClickListener), len, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (uid == mThreadAuthorId) {
            ssb.append(" ");
            len = ssb.length();
            ssb.append("\uFFFC");
            ssb.setSpan(new AlignCenterImageSpan(getContext(), R.drawable.author), len, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
        }
    }

    private void updateMore() {
        // The count uses comments.count, not the list size, minus the three rows and clamped at
        // zero. A count of 7 shows 4 more; a count of 3 or less hides the line.
        int moreCount = Math.max(mPost.comments.count - mContents.length, 0);
        if (moreCount > 0) {
            mMore.setVisibility(VISIBLE);
            mMore.setText(getContext().getString(R.string.thread_reply_more, moreCount));
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMoreClicked();
                    }
                }
            });
        } else {
            mMore.setVisibility(GONE);
        }
    }

    public interface OnClickListener {
        void onCommentClicked(ViewThreadVar.ForumComment comment);
        void onMoreClicked();
        void onUserClicked(int uid);
    }
}

/*
 * Renders a filter bar with four content tabs (all, 24h, video, news) and two extra buttons
 * (sub-forum and more), and reports taps as int codes through its own OnClickListener. Taps never
 * change the selection here. The host must call setSelectedTab, setSubForumSelected or
 * setMoreSelected, and each of these stores its flag and calls updateView only when the value
 * actually changes. updateView is the single place that applies the stored visibility and
 * selection flags to the child views.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

public class AttentionFilterView extends FrameLayout {

    /**
     * Selecting TAB_NONE leaves all four tabs unselected, since updateView compares only against
     * TAB_ALL through TAB_NEWS.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_ALL = 1;
    public static final int TAB_24H = 2;
    public static final int TAB_VIDEO = 3;
    public static final int TAB_NEWS = 4;

    /**
     * Codes reported for the two buttons; setVisibility ignores them, and passing them to
     * setSelectedTab leaves every tab unselected.
     */
    public static final int SUB_FORUM = 5;
    public static final int MORE = 6;

    /**
     * Receives one code per tap; this is a separate interface from View.OnClickListener.
     */
    public interface OnClickListener {
        void onClick(int tab);
    }

    private View mTabAll;
    private View mTab24h;
    private View mTabVideo;
    private View mTabNews;

    private View mSubForum;
    private View mMore;

    private OnClickListener mListener;

    /**
     * Starts on TAB_ALL with every tab visible; the updateView call at the end of init applies
     * this.
     */
    private int mSelectedTab = TAB_ALL;
    private boolean mTabAllVisible = true;
    private boolean mTab24hVisible = true;
    private boolean mTabVideoVisible = true;
    private boolean mTabNewsVisible = true;
    /**
     * Selection state of the two buttons, kept apart from the selected tab, so a tab and both
     * buttons can show as selected at the same time.
     */
    private boolean mSubForumSelected;
    private boolean mMoreSelected;

    public AttentionFilterView(Context context) {
        super(context);
        init();
    }

    public AttentionFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflates into this FrameLayout so the ids below are found among its children.
        layoutInflater.inflate(R.layout.attention_filter, this, true);

        mTabAll = findViewById(R.id.attention_filter_tab_all);
        mTab24h = findViewById(R.id.attention_filter_tab_24h);
        mTabVideo = findViewById(R.id.attention_filter_tab_video);
        mTabNews = findViewById(R.id.attention_filter_tab_news);

        mSubForum = findViewById(R.id.attention_filter_sub_forum);
        mMore = findViewById(R.id.attention_filter_more);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are dropped.
                if (mListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.attention_filter_tab_all) {
                    mListener.onClick(TAB_ALL);
                } else if (id == R.id.attention_filter_tab_24h) {
                    mListener.onClick(TAB_24H);
                } else if (id == R.id.attention_filter_tab_video) {
                    mListener.onClick(TAB_VIDEO);
                } else if (id == R.id.attention_filter_tab_news) {
                    mListener.onClick(TAB_NEWS);
                } else if (id == R.id.attention_filter_sub_forum) {
                    mListener.onClick(SUB_FORUM);
                } else if (id == R.id.attention_filter_more) {
                    mListener.onClick(MORE);
                }
            }
        };

        mTabAll.setOnClickListener(listener);
        mTab24h.setOnClickListener(listener);
        mTabVideo.setOnClickListener(listener);
        mTabNews.setOnClickListener(listener);

        mSubForum.setOnClickListener(listener);
        mMore.setOnClickListener(listener);

        // Applies the initial field values so the views match them from the start.
        updateView();
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setSelectedTab(int tab) {
        // A repeat call with the current tab skips updateView.
        if (mSelectedTab != tab) {
            mSelectedTab = tab;
            updateView();
        }
    }

    public int getSelectedTab() {
        return mSelectedTab;
    }

    public void setSubForumSelected(boolean selected) {
        if (mSubForumSelected != selected) {
            mSubForumSelected = selected;
            updateView();
        }
    }

    public boolean isSubForumSelected() {
        return mSubForumSelected;
    }

    public void setMoreSelected(boolean selected) {
        if (mMoreSelected != selected) {
            mMoreSelected = selected;
            updateView();
        }
    }

    public boolean isMoreSelected() {
        return mMoreSelected;
    }

    /**
     * Overloads View.setVisibility with a tab code. Codes other than TAB_ALL to TAB_NEWS, such as
     * SUB_FORUM, MORE or TAB_NONE, match no case and change nothing.
     */
    public void setVisibility(int tab, boolean visible) {
        switch (tab) {
            case TAB_ALL:
                if (mTabAllVisible != visible) {
                    mTabAllVisible = visible;
                    updateView();
                }
                return;
            case TAB_24H:
                if (mTab24hVisible != visible) {
                    mTab24hVisible = visible;
                    updateView();
                }
                return;
            case TAB_VIDEO:
                if (mTabVideoVisible != visible) {
                    mTabVideoVisible = visible;
                    updateView();
                }
                return;
            case TAB_NEWS:
                if (mTabNewsVisible != visible) {
                    mTabNewsVisible = visible;
                    updateView();
                }
                return;
        }
    }

    /**
     * Rewrites the visibility and selected state of all six child views on each call, so the
     * result depends only on the current fields, not on the order of the setter calls.
     */
    private void updateView() {
        mTabAll.setVisibility(mTabAllVisible ? View.VISIBLE : View.GONE);
        mTabAll.setSelected(mSelectedTab == TAB_ALL);
        mTab24h.setVisibility(mTab24hVisible ? View.VISIBLE : View.GONE);
        mTab24h.setSelected(mSelectedTab == TAB_24H);
        // In DalriTra mode the video and news tabs stay hidden whatever their visibility flags say.
        mTabVideo.setVisibility(mTabVideoVisible && !AppContext.getInstance().isDalriTra() ? View.VISIBLE : View.GONE);
        // A hidden tab can still be marked selected, because the selected flag is set whatever its
        // visibility.
        mTabVideo.setSelected(mSelectedTab == TAB_VIDEO);
        mTabNews.setVisibility(mTabNewsVisible && !AppContext.getInstance().isDalriTra() ? View.VISIBLE : View.GONE);
        mTabNews.setSelected(mSelectedTab == TAB_NEWS);

        mSubForum.setSelected(mSubForumSelected);
        mMore.setSelected(mMoreSelected);
    }
}

/*
 * Horizontal strip of text tabs built from a list of Channel entries, with one tab highlighted at
 * a time. setData stores the list, rebuilds every tab from R.layout.channel_item and then selects
 * index 0. A tap maps the tapped view back to its child index and selects that tab. Selecting a
 * tab recolors every tab, shows only the chosen tab's underline and reports the index to the
 * listener. isUserTab chooses between the white and the dark background and the matching normal
 * text color, and it is read at rebuild and selection time, so set it before setData.
 */
package com.dalritra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritra.R;

import java.util.ArrayList;

public class ChannelScrollListView extends LinearLayout {

    private ArrayList<Channel> mData;

    private HorizontalScrollView mScrollList;
    private LinearLayout mChannelScrollList;
    private OnSelectedItemChangedListener mOnSelectedItemChangedListener;
    private View view;
    /**
     * Only updateView and setItemSelected read this, so a change applies at the next setData or
     * selection change, not at once.
     */
    public boolean isUserTab = false;

    /**
     * Opaque ARGB text colors: the normal color on the dark strip, the normal color on the
     * user-tab strip, and the active-tab color in either mode.
     */
    public final int TEXT_NORMAL_COLOR =0xFFC1BFAB;
    public final int TEXT_NORMAL_COLOR_USER_TAB =0xFF000000;
    public final int TEXT_SELECTED_COLOR = 0xFFFF622B;

    public ChannelScrollListView(Context context) {
        super(context);
        init();
    }

    public ChannelScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view; view and mChannelScrollList stay null until
        // this runs, which is why setBackgroundColor checks view.
        view = LayoutInflater.from(getContext()).inflate(R.layout.channel_scroll_list_view, this, true);
        mChannelScrollList = (LinearLayout) findViewById(R.id.live_channel_scrollList);
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener l) {
        mOnSelectedItemChangedListener = l;
    }

    public void setData(ArrayList<Channel> list) {
        mData = list;
        updateView();
    }

    private void updateView() {
        if (isUserTab) {
            view.findViewById(R.id.channel_view).setBackgroundColor(Color.WHITE);
        } else {
            view.findViewById(R.id.channel_view).setBackgroundColor(0xff2d2a2b);
        }
        // Old tabs are removed first so that repeated setData calls never stack tabs; a null or
        // empty list leaves the strip empty.
        mChannelScrollList.removeAllViews();
        if (mData != null && mData.size() > 0) {
            LayoutInflater inflate = LayoutInflater.from(getContext());
            for (int i = 0; i < mData.size(); i++) {
                Channel gameChannel = mData.get(i);
                View channelView = inflate.inflate(R.layout.channel_item, mChannelScrollList, false);
                // Each tab is tagged with its Channel, but selection here works by child index,
                // not by this tag.
                channelView.setTag(gameChannel);
                TextView itemView = (TextView) channelView.findViewById(R.id.channel_text);
                itemView.setText(gameChannel.title);
                if (isUserTab) {
                    ((TextView)channelView.findViewById(R.id.channel_text)).setTextColor(TEXT_NORMAL_COLOR_USER_TAB);
                } else {
                    ((TextView)channelView.findViewById(R.id.channel_text)).setTextColor(TEXT_NORMAL_COLOR);
                }
                // Every tab after the first gets 30 px of left padding. setPadding takes raw
                // pixels, so the gap is not density-scaled, and the call replaces all four
                // paddings from the item layout, zeroing top, right and bottom.
                if (i > 0) {
                    channelView.setPadding(30, 0, 0, 0);
                }
                mChannelScrollList.addView(channelView);
                // One shared listener serves every tab and finds the tapped tab by its position
                // among the children.
                channelView.setOnClickListener(mOnClickListener);
            }
        }
        // New tabs all start unselected, so with a non-empty list this selects the first tab and
        // fires the listener with 0; with an empty list getChildAt(0) is null and nothing happens.
        setItemSelected(0);
    }

    /**
     * Paints only the inner channel_view, never this LinearLayout itself; calls made before init
     * has inflated the layout, while view is still null, are dropped.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (view != null)
            view.findViewById(R.id.channel_view).setBackgroundColor(color);
    }

    /**
     * Does nothing when index has no child or that tab is already selected, so tapping the active
     * tab again neither recolors nor notifies. Example: with tabs 0..2 and tab 0 selected,
     * setItemSelected(2) selects child 2 and its TextView, gives it TEXT_SELECTED_COLOR and a
     * visible line, resets tabs 0 and 1 to the normal color with INVISIBLE lines, and then calls
     * onSelectedItemChanged(2).
     */
    public void setItemSelected(int index) {
        if (mChannelScrollList.getChildAt(index) != null && !mChannelScrollList.getChildAt(index).isSelected()) {
            for (int i = 0; i < mChannelScrollList.getChildCount(); i++) {
                View child = mChannelScrollList.getChildAt(i);
                TextView itemView = (TextView) child.findViewById(R.id.channel_text);
                View itemLine = child.findViewById(R.id.channel_line);
                if (i == index) {
                    child.setSelected(true);
                    itemView.setSelected(true);
                    itemView.setTextColor(TEXT_SELECTED_COLOR);

                    itemLine.setVisibility(View.VISIBLE);
                } else {
                    child.setSelected(false);
                    itemView.setSelected(false);
                    if (isUserTab) {
                        itemView.setTextColor(TEXT_NORMAL_COLOR_USER_TAB);
                    } else {
                        itemView.setTextColor(TEXT_NORMAL_COLOR);
                    }

                    // INVISIBLE, unlike GONE, keeps the line's layout space, so a tab's size does
                    // not shift when the selection moves.
                    itemLine.setVisibility(View.INVISIBLE);
                }
            }
            // The listener hears about a change only after every tab has been recolored, and only
            // when the selection actually changed.
            if (mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onSelectedItemChanged(index);
            }
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOfChild returns -1 for a view that is not a child, and getChildAt(-1) is null,
            // so such a click is ignored.
            int position = mChannelScrollList.indexOfChild(v);
            setItemSelected(position);
        }
    };

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(int index);
    }

}

package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of items scrolled past a middle row. The item that comes to rest in the
 * middle after the user scrolls, or that setSeletion moves to, is reported to the listener.
 */
public class WheelView extends ScrollView {
    /**
     * Rows shown above and below the middle one.
     */
    private static final int OFFSET = 1;
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFFAAAAAA;

    private final LinearLayout mContainer;
    private final ArrayList<String> mItems = new ArrayList<>();
    private final int mItemHeight;
    private int mLastScrollY;
    private OnWheelViewListener mListener;

    /**
     * Runs until a scroll or fling has stopped, then settles the nearest item in the middle.
     */
    private final Runnable mScrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != mLastScrollY) {
                mLastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            int index = Math.round((float) getScrollY() / mItemHeight);
            smoothScrollTo(0, index * mItemHeight);
            report(index);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows each item followed by suffix and moves to the first, which the listener hears of.
     */
    public void setItems(List<String> items, String suffix) {
        mItems.clear();
        mContainer.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            addRow("");
        }
        for (String item : items) {
            mItems.add(item + suffix);
            addRow(item + suffix);
        }
        for (int i = 0; i < OFFSET; i++) {
            addRow("");
        }
        setSeletion(0);
    }

    /**
     * Shows the numbers 1 to count.
     */
    public void setItemsCount(int count) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(String.valueOf(i));
        }
        setItems(items, "");
    }

    public void setSeletion(final int index) {
        highlight(index);
        report(index);
        // Posted, so the rows are laid out and the scroll is not cut short.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * mItemHeight);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (2 * OFFSET + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = getScrollY();
            removeCallbacks(mScrollEndCheck);
            postDelayed(mScrollEndCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight(Math.round((float) t / mItemHeight));
    }

    private void report(int index) {
        if (mListener != null && index < mItems.size()) {
            mListener.onSelected(index, mItems.get(index));
        }
    }

    private void highlight(int index) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i == index + OFFSET ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private void addRow(String text) {
        TextView row = new TextView(getContext());
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setText(text);
        mContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}

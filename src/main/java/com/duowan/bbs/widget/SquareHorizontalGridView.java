/*
 * A horizontally paged grid that places items nine to a page in 3x3 cells and snaps between pages.
 * setData stores the list and binds the first pages. setIndex scrolls to a page, binds it and its
 * neighbours, and reports the new index. Pages are inflated lazily and from page 0 upward, so the
 * container's children always form a prefix of all pages. Cell images start hidden and are shown
 * only while their cell meets the visible area, re-checked on every scroll change while attached.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "unused"})
public class SquareHorizontalGridView extends HorizontalScrollView {

    // One cell's data. equals compares every field, which lets setData skip rebinding when it is
    // passed a list with equal content.
    public static class Item {
        public int fid;
        public String icon;
        public String title;
        public boolean attention;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Item)) {
                return false;
            }
            Item other = (Item) o;
            if (fid != other.fid) {
                return false;
            }
            if (icon != null ? !icon.equals(other.icon) : other.icon != null) {
                return false;
            }
            if (title != null ? !title.equals(other.title) : other.title != null) {
                return false;
            }
            return attention == other.attention;
        }
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private LinearLayout mContainer;

    private ArrayList<Item> mData;
    private Rect mTempRect = new Rect();
    private int mIndex;

    private OnIndexChangedListener mOnIndexChangedListener;
    private OnItemClickListener mOnItemClickListener;

    // Shared by every cell. Empty cells carry a null tag and are made non-clickable, so only
    // filled cells reach the item listener.
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Item item = (Item) v.getTag();
            if (item != null) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item);
                }
            }
        }
    };

    // Registered only while attached; each scroll re-evaluates which cell images are on screen.
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updateImageVisibility();
        }
    };

    public SquareHorizontalGridView(Context context) {
        super(context);
        init();
    }

    public SquareHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        float density = getContext().getResources().getDisplayMetrics().density;
        // 32dp in pixels; at density 3.0 a drag must exceed 96 px to turn the page.
        final int threshold = (int) (32 * density);

        setOnTouchListener(new OnTouchListener() {
            // Integer.MIN_VALUE marks that no drag has started. The start is captured at the first
            // MOVE, since DOWN is not handled here.
            private int startX = Integer.MIN_VALUE;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (startX == Integer.MIN_VALUE) {
                            startX = getScrollX();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (startX != Integer.MIN_VALUE) {
                            int index = mIndex;
                            int dx = getScrollX() - startX;
                            // A drag beyond the threshold moves exactly one page, within the
                            // pages there are. A shorter drag snaps back to the current page.
                            if (dx > threshold) {
                                index = mIndex + 1;
                            } else if (dx < -threshold) {
                                index = mIndex - 1;
                            }
                            // The page count is ceil(size / 9), computed as (size + 8) / 9, and
                            // the index is clamped to 0..count-1. Example: 20 items give 3 pages,
                            // so a forward drag on page 2 stays on 2. With no data the upper bound
                            // is -1, and max(0, -1) yields 0.
                            setIndex(Math.max(0, Math.min(index, (mData == null ? 0 : (mData.size() + 8) / 9) - 1)));
                            startX = Integer.MIN_VALUE;
                            // Consuming the up or cancel keeps HorizontalScrollView's own fling
                            // from running, so the smooth scroll in setIndex decides where the
                            // view stops.
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void addScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed on both kinds of detach so the tree observer stops calling into a view that is
        // off the window.
        removeScrollListener();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        removeScrollListener();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addScrollListener();
        // Re-checked after attaching, because scrolls made while detached were not observed.
        updateImageVisibility();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        addScrollListener();
        updateImageVisibility();
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        mOnIndexChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        // Scrolls even when the index is unchanged, which snaps a short drag back to the current
        // page; each page is taken to be this view's width.
        smoothScrollTo(getWidth() * index, 0);
        if (index != mIndex) {
            mIndex = index;
            // Binds the new page and both neighbours, so a page is already filled before a drag
            // reaches it.
            updateView(mIndex - 1, mIndex + 1);
            if (mOnIndexChangedListener != null) {
                mOnIndexChangedListener.onIndexChanged(mIndex);
            }
        }
    }

    public void setData(ArrayList<Item> data) {
        // ArrayList.equals compares element by element through Item.equals, so a list with the
        // same content leaves the view untouched.
        if (!data.equals(mData)) {
            mData = data;
            // Pages 0 and 1 are bound here because setIndex(0) rebinds only when the index
            // actually changes.
            updateView(0, 1);
            setIndex(0);
        }
    }

    // Clamps start and end to existing page numbers, drops surplus page views when the data
    // shrank, inflates missing pages from 0 up to end so no gap forms, then rebinds pages from
    // start on. Example: with 20 items, a call with (2, 4) becomes (2, 2), and if only 2 pages
    // exist, page 2 is inflated and bound. Empty data gives end -1, so every page is removed and
    // nothing is bound.
    private void updateView(int start, int end) {
        int num = mData.size();
        int count = (num + 8) / 9;
        start = Math.max(start, 0);
        end = Math.min(end, count - 1);

        int n = mContainer.getChildCount();
        if (count < n) {
            mContainer.removeViews(count, n - count);
        }

        if (start > end) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Each new page is made as wide as the display.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i <= end; i++) {
            if (i >= n) {
                View view = inflater.inflate(R.layout.square_group_page, mContainer, false);
                view.getLayoutParams().width = width;
                mContainer.addView(view);
            }
            if (i >= start) {
                updateGridLayout((SquareGridLayout) mContainer.getChildAt(i), i);
            }
        }

        updateImageVisibility();
    }

    private void updateGridLayout(SquareGridLayout view, int page) {
        // The page layout must hold exactly nine cells; slots past the end of the data are cleared
        // and carry a null tag.
        for (int i = 0; i < 9; i++) {
            int index = page * 9 + i;
            Item item = index < mData.size() ? mData.get(index) : null;

            View cell = view.getChildAt(i);
            cell.setTag(item);
            cell.setOnClickListener(mItemClickListener);
            cell.setClickable(item != null);

            SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.square_group_table_cell_image);
            if (item != null) {
                image.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            }
            // Always hidden here; updateImageVisibility decides from position which images show.
            image.setVisibility(View.GONE);

            View attention = cell.findViewById(R.id.square_group_table_cell_attention);
            attention.setVisibility(item != null && item.attention ? View.VISIBLE : View.GONE);

            TextView title = (TextView) cell.findViewById(R.id.square_group_table_cell_title);
            title.setText(item != null ? item.title : null);
        }
    }

    // Uses page 0 as the geometry template for every page. Column x takes its bounds from cell x
    // of the first row, and row y from cell 3*y; both are shifted right by page times the page
    // width. Example: item 13 is on page 1 in slot 4, which is row 1, column 1. Its left is width
    // plus cell 1's left, and its top is cell 3's top.
    private void updateImageVisibility() {
        // 不在屏幕显示范围内的 Image 不显示
        int num = mData == null ? 0 : mData.size();
        int count = (num + 8) / 9;
        if (count == 0) {
            return;
        }

        // Nothing changes while no part of the view is on screen, so images keep their last state.
        boolean visible = getLocalVisibleRect(mTempRect);
        if (!visible) {
            return;
        }

        SquareGridLayout root = (SquareGridLayout) mContainer.getChildAt(0);
        int width = root.getWidth();
        for (int i = 0; i < num; i++) {
            int page = i / 9;
            // pages are inflated lazily; later ones may not exist yet
            if (page >= mContainer.getChildCount()) {
                // Stopping instead of skipping is enough, because pages are created from 0 upward.
                break;
            }
            int index = i % 9;
            int y = index / 3;
            int x = index % 3;
            int left = width * page + root.getChildAt(x).getLeft();
            int right = width * page + root.getChildAt(x).getRight();
            int top = root.getChildAt(3 * y).getTop();
            int bottom = root.getChildAt(3 * y).getBottom();
            visible = mTempRect.intersects(left, top, right, bottom);
            SquareGridLayout view = (SquareGridLayout) mContainer.getChildAt(page);
            view.getChildAt(index).findViewById(R.id.square_group_table_cell_image)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

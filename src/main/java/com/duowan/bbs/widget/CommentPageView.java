/*
 * Page picker for the reply list: a WheelView of pages plus cancel, confirm, first-page and
 * last-page buttons. The outcome goes to OnSelectPageListener as a page number plus whether it
 * differs from the current page. Pages are 1-based and wheel positions 0-based, so page N sits at
 * wheel index N - 1. The wheel's listener keeps selectedIndex current as the user scrolls, and
 * only confirm turns it into the current page. setPage needs wheelView, which init sets from
 * onFinishInflate or from the one-argument constructor.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;

/**
 * 作用: 帖子回复页面, 进行页面跳转的view
 */
public class CommentPageView extends LinearLayout implements View.OnClickListener {
    private WheelView wheelView;
    private int currentPage;
    private int totalPage;
    private OnSelectPageListener onSelectPageListener;

    public void setOnSelectPageListener(OnSelectPageListener onSelectPageListener) {
        this.onSelectPageListener = onSelectPageListener;
    }

    public CommentPageView(Context context) {
        // Creating the view in code does not trigger onFinishInflate, so init is called here once
        // the layout has been inflated.
        this(context, null);
        init();
    }

    public CommentPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.comment_page_view, this, true);
    }

    public void setPage(int currentPage, int totalPage) {
        // The item count is reset only when the total changes, so repeated calls with the same
        // total just move the wheel.
        if (this.totalPage != totalPage) {
            wheelView.setItemsCount(totalPage);
        }
        this.currentPage = currentPage;
        this.totalPage = totalPage;

        selectCurrentPage();
    }

    public void selectCurrentPage() {
        wheelView.setSeletion(currentPage - 1);
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel discards any scrolling: the wheel returns to the current page and the listener is
        // told nothing changed.
        if (id == R.id.tv_cancel) {
            boolean isChanged = false;
            selectedIndex = currentPage - 1;
            if (onSelectPageListener != null) {
                onSelectPageListener.onSelected(currentPage, isChanged);
            }
            wheelView.setSeletion(selectedIndex);
        } else if (id == R.id.tv_first_page) {
            boolean isChanged = false;
            if (currentPage != 1) {
                isChanged = true;
            }
            selectedIndex = 0;
            currentPage = 1;
            if (onSelectPageListener != null) {
                onSelectPageListener.onSelected(currentPage, isChanged);
            }
            wheelView.setSeletion(selectedIndex);
        } else if (id == R.id.tv_last_page) {
            boolean isChanged = false;
            if (currentPage != totalPage) {
                isChanged = true;
            }
            selectedIndex = totalPage - 1;
            currentPage = totalPage;
            if (onSelectPageListener != null) {
                onSelectPageListener.onSelected(currentPage, isChanged);
            }
            wheelView.setSeletion(selectedIndex);
        } else if (id == R.id.tv_confirm) {
            boolean isChanged = false;
            // Commits the wheel position without moving the wheel: on page 3 with the wheel at
            // index 6, this reports page 7 and true.
            if (currentPage != selectedIndex + 1) {
                isChanged = true;
            }
            currentPage = selectedIndex + 1;
            if (onSelectPageListener != null) {
                onSelectPageListener.onSelected(currentPage, isChanged);
            }
        }
    }

    private void init() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_first_page).setOnClickListener(this);
        findViewById(R.id.tv_last_page).setOnClickListener(this);

        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only records the index; nothing is reported until a button is tapped.
                CommentPageView.this.selectedIndex = selectedIndex;
            }
        });
    }

    /**
     * Zero-based wheel position last chosen, set by the wheel listener and by the cancel,
     * first-page and last-page buttons.
     */
    private int selectedIndex;

    public interface OnSelectPageListener {
        void onSelected(int page, boolean isChanged);
    }

}

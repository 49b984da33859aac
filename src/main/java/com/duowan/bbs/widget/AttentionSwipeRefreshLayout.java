/*
 * SwipeRefreshLayout whose can-scroll-up check can be supplied by the host through
 * CanChildScrollUpListener, falling back to the built-in check when none is set; a pull only
 * starts a refresh when this returns false.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class AttentionSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanChildScrollUpListener {
        boolean canChildScrollUp();
    }

    private CanChildScrollUpListener mListener;

    public AttentionSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AttentionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpHandler(CanChildScrollUpListener listener) {
        mListener = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        return mListener != null ? mListener.canChildScrollUp() : super.canChildScrollUp();
    }
}

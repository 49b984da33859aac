/*
 * A WebView that sorts each scroll change into top, end or in-between and passes it to one
 * optional listener.
 */
package com.dalritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener whether a scroll reached the page's end, its top, or stopped
 * in between.
 */
public class ScrollWebView extends WebView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener only the normal WebView scroll handling runs.
        if (mOnScrollChangeListener == null) {
            return;
        }
        // The top case is checked first, so a page shorter than the view reports top at t 0, not
        // end.
        if (t == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else if (getContentHeight() * getScale() - (getHeight() + t) <= 1) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}

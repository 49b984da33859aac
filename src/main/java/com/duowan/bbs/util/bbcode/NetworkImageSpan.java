/*
 * Reserves a rectangle in a text layout for a network image and records where the layout places
 * it, without painting anything itself. The draw size comes from adjustBounds: first from a shared
 * size cache or the defaults, later from setSize once the real size is known, which reports a
 * change so the caller can relayout. Each draw updates the bounds and raises a flag that
 * clearBoundsChanged reads and resets.
 */
package com.duowan.bbs.util.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.text.style.ReplacementSpan;

class NetworkImageSpan extends ReplacementSpan {
    private final String mUrl;
    private final int mMaxSize;
    private final int mScaleSize;
    private final int mDefaultWidth;
    private final int mDefaultHeight;
    private final boolean mAutoResize;

    private boolean mBoundsChanged;

    /**
     * Shared by all spans and keyed by URL for up to 256 sizes, so a span recreated for an already
     * loaded image starts at its real size.
     */
    private static LruCache<String, Point> sSizeCache = new LruCache<>(256);

    private int mDrawWidth;
    private int mDrawHeight;

    private Rect mBounds = new Rect();

    public NetworkImageSpan(String url, int maxSize, int scaleSize, int defaultWidth, int defaultHeight, boolean autoResize) {
        super();
        mUrl = url;
        mMaxSize = maxSize;
        mScaleSize = scaleSize;
        mDefaultWidth = defaultWidth;
        mDefaultHeight = defaultHeight;
        mAutoResize = autoResize;
        Point size = sSizeCache.get(url);
        if (size != null && mAutoResize) {
            adjustBounds(size.x, size.y);
        } else {
            adjustBounds(defaultWidth, defaultHeight);
        }
    }

    /**
     * Returns false whenever auto-resize is off, since it reapplies the defaults the constructor
     * already used.
     */
    public boolean setSize(int width, int height) {
        int oldWidth = mDrawWidth;
        int oldHeight = mDrawHeight;
        if (mAutoResize) {
            sSizeCache.put(mUrl, new Point(width, height));
            adjustBounds(width, height);
        } else {
            adjustBounds(mDefaultWidth, mDefaultHeight);
        }
        return oldWidth != mDrawWidth || oldHeight != mDrawHeight;
    }

    public String getUrl() {
        return mUrl;
    }

    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Raising the ascent makes the line tall enough to hold the image above the baseline.
            fm.ascent = -mDrawHeight;
            fm.top = fm.ascent;
        }
        return mDrawWidth;
    }

    // nothing is drawn here; only the bounds are recorded for the image view to draw into
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Bounds run up from the baseline by the draw height, starting at x.
        y = y - mDrawHeight;
        int newLeft = (int) x;
        int newTop = y;
        int newRight = newLeft + mDrawWidth;
        int newBottom = newTop + mDrawHeight;
        boolean changed = newLeft != mBounds.left || newTop != mBounds.top || newRight != mBounds.right || newBottom != mBounds.bottom;
        mBounds.left = newLeft;
        mBounds.top = newTop;
        mBounds.right = newRight;
        mBounds.bottom = newBottom;
        mBoundsChanged |= changed;
    }

    public boolean clearBoundsChanged() {
        boolean value = mBoundsChanged;
        mBoundsChanged = false;
        return value;
    }

    /**
     * Images at least mScaleSize wide are scaled to mMaxSize wide. Then a width over mMaxSize or a
     * height over twice mMaxSize shrinks the longer side to mMaxSize, keeping proportion with
     * integer division. With max 600 and scale 300, 400x200 becomes 600x300 and 100x1500 becomes
     * 40x600.
     */
    private void adjustBounds(int width, int height) {

        int w = width;
        int h = height;

        if (w >= mScaleSize) {
            h = (mMaxSize * h) / w;
            w = mMaxSize;
        }

        if (w > mMaxSize || h > 2 * mMaxSize) {
            if (w > h) {
                h = (mMaxSize * h) / w;
                w = mMaxSize;
            } else {
                w = (mMaxSize * w) / h;
                h = mMaxSize;
            }
        }

        mDrawWidth = w;
        mDrawHeight = h;
    }
}

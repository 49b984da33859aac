/*
 * A container that turns a rightward horizontal fling into an onSwipeBack callback.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved far
 * enough to the right. onTouchEvent then checks the release velocity and fires the listener. Both
 * handlers share the down position, the dragging flag, the velocity tracker and
 * mDisallowIntercept, and both reset them when a gesture ends. A gesture is left to the children
 * when no listener is set, when a child asked for it, or when a view under the finger is scrolled
 * right.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused"})
public class SwipeBackView extends FrameLayout {

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    // Set by a child's request or by canChildScrollLeft at down; it holds until that gesture's up
    // or cancel.
    private boolean mDisallowIntercept;

    private float mDownX;
    private float mDownY;

    private boolean mIsDragging;

    private int mTouchSlop;

    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private VelocityTracker mVelocityTracker;

    private OnSwipeBackListener mOnSwipeBackListener;

    public SwipeBackView(Context context) {
        super(context);
        init();
    }

    public SwipeBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        mOnSwipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Always handle the case of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || mDisallowIntercept || mOnSwipeBackListener == null) {
            // Release the scroll.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                mDisallowIntercept = false;
            }
            mIsDragging = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            // Returning false leaves the events to the children.
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                if (!mIsDragging) {
                    final float dx = ev.getX() - mDownX;
                    final float dy = ev.getY() - mDownY;
                    // The drag must head right, by more than twice the touch slop and more than
                    // twice the vertical distance. Example: with an 8 px slop and 5 px of downward
                    // travel, a 17 px move to the right starts a drag; a move to the left never
                    // does.
                    if (dx > mTouchSlop * 2 && dx > Math.abs(dy) * 2) {
                        mIsDragging = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mIsDragging = false;
                mDownX = x;
                mDownY = y;
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                // Or-ing keeps a disallow request that arrived earlier; the check walks down to
                // the deepest view under the finger.
                mDisallowIntercept |= canChildScrollLeft((int) x, (int) y);
                break;
            }
        }
        // Once this returns true, ViewGroup sends the children a cancel and routes the rest of the
        // gesture to onTouchEvent.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // Repeats the intercept checks, because onTouchEvent also runs without interception when
        // no child took the down event.
        if (mDisallowIntercept || mOnSwipeBackListener == null) {
            // Release the scroll.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                mDisallowIntercept = false;
            }
            mIsDragging = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                if (!mIsDragging) {
                    final float dx = event.getX() - mDownX;
                    final float dy = event.getY() - mDownY;
                    if (dx > mTouchSlop * 2 && dx > Math.abs(dy) * 2) {
                        mIsDragging = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                mIsDragging = false;
                mDownX = x;
                mDownY = y;
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);
                mDisallowIntercept |= canChildScrollLeft((int) x, (int) y);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker != null) {
                    // A unit of 1000 gives pixels per second, the same unit as the fling limits
                    // from ViewConfiguration.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    // The fling must be rightward, inside the platform's fling range and more than
                    // twice as fast horizontally as vertically; a slow drag, however long, does
                    // not fire the callback.
                    if (vx > mMinFlingVelocity && vx < mMaxFlingVelocity && vx > Math.abs(vy) * 2) {
                        if (mIsDragging && mOnSwipeBackListener != null) {
                            mOnSwipeBackListener.onSwipeBack();
                        }
                    }
                }
                // fall through
            }
            case MotionEvent.ACTION_CANCEL: {
                mDisallowIntercept = false;
                mIsDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
        }
        // Claiming every event keeps the rest of the gesture coming here after a down that no
        // child took.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // super is not called, so the request lives only in mDisallowIntercept, which both
        // handlers check; it is still passed on to the parent.
        mDisallowIntercept = disallowIntercept;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // Scans from the last child, which is drawn on top, and returns the first visible one whose
    // bounds in parent coordinates contain the point; the right and bottom edges are excluded.
    private View findTopChildUnder(ViewGroup parent, int x, int y) {
        final int childCount = parent.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    // Walks down through the topmost visible child under the point at each level, shifting the
    // point into that child's coordinates. It returns true as soon as any view on the path has a
    // scrollX above 0, and false on reaching a leaf or an empty spot.
    public boolean canChildScrollLeft(int x, int y) {
        boolean result = false;
        View child = findTopChildUnder(this, x, y);
        while (child != null) {
            if (child.getScrollX() > 0) {
                result = true;
                break;
            }
            if (child instanceof ViewGroup) {
                x -= child.getLeft();
                y -= child.getTop();
            } else {
                break;
            }
            child = findTopChildUnder((ViewGroup) child, x, y);
        }
        return result;
    }
}

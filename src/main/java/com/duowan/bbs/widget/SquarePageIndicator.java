/*
 * Draws a centred row of dots for a pager, one per page, with the current page in the active
 * colour. setCount and setIndex redraw only when the value actually changes.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class SquarePageIndicator extends View {
    private static final int ACTIVE_COLOR = 0xFFEB1A5B;
    private static final int NORMAL_COLOR = 0xFFDDDDDD;
    // Radius in dp, scaled by the display density when drawing.
    private static final int RADIUS = 3;

    // Three dots are drawn until setCount says otherwise.
    private int mCount = 3;
    private int mIndex;

    private Paint mPaint;

    public SquarePageIndicator(Context context) {
        super(context);
        init();
    }

    public SquarePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCount(int count) {
        if (mCount != count) {
            mCount = count;
            invalidate();
        }
    }

    public void setIndex(int index) {
        if (mIndex != index) {
            mIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCount > 0) {
            int width = getWidth();
            int height = getHeight();
            int cy = height / 2;

            float density = getResources().getDisplayMetrics().density;
            // 12dp between dot centres.
            int step = (int) (4 * 3 * density);

            float r = RADIUS * density;
            // Centres the row so the dots span equally on both sides of the middle. Example: width
            // 300 px, density 2 and 3 dots give a step of 24 and centres at 126, 150 and 174.
            int cx = (width - step * (mCount - 1)) / 2;
            for (int i = 0; i < mCount; i++) {
                // An index outside 0..count-1 leaves every dot in the normal colour.
                mPaint.setColor(i == mIndex ? ACTIVE_COLOR : NORMAL_COLOR);
                canvas.drawCircle(cx, cy, r, mPaint);
                cx += step;
            }
        }
    }
}

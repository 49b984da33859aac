/*
 * Draws the 27 section labels, '#' then A to Z, evenly spaced down the view's height as grey,
 * centred text.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The column of section letters beside a list sectioned A to Z.
 */
public class SectionView extends View {
    private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal band, 80 percent of which is text height: at 540px high a band
        // is 20px, the text is 16px, '#' has its baseline at 16 and A at 36.
        float step = (float) getHeight() / SECTIONS.length();
        mPaint.setTextSize(step * 0.8f);
        for (int i = 0; i < SECTIONS.length(); i++) {
            canvas.drawText(SECTIONS, i, i + 1, getWidth() / 2f, step * (i + 0.8f), mPaint);
        }
    }
}

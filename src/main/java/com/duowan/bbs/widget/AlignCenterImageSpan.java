/*
 * Overrides only the drawing, so the image is placed about the text's middle rather than on its
 * baseline.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span centred on the middle of the text line, for badges beside a title.
 */
public class AlignCenterImageSpan extends ImageSpan {
    public AlignCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so y plus half of ascent plus descent is the text's middle: y 100,
        // ascent -30 and descent 8 give 89, so a 20px image starts at 79.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        // Save and restore keep the translation out of later drawing.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

/*
 * EditText that treats a touch-down on its right compound drawable as a clear request and hands it
 * to an OnClearTextListener, whose boolean becomes the touch result. All other touches get normal
 * EditText handling.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    public interface OnClearTextListener {
        boolean onClearText(View v);
    }

    /**
     * Pixel slack added on every side of the icon's hit box, so near misses still count.
     */
    private final int OFFSET = 10;

    private OnClearTextListener onClearTextListener;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClearTextListener(OnClearTextListener onClearTextListener) {
        this.onClearTextListener = onClearTextListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // drawables[2] is the right compound drawable (the clear icon)
            if (isEnabled() && drawables[2] != null && onClearTextListener != null) {
                int x = (int) event.getX();
                // The vertical range spans the whole padded height of the view, not the icon's own
                // bounds.
                int y = (int) event.getY();
                Rect bounds = drawables[2].getBounds();
                // Hit box for the right drawable, widened by OFFSET on each side. E.g. width 400,
                // icon 40, paddingRight 20 gives x from 330 to 390.
                if (x >= (getWidth() - getPaddingRight() - bounds.width() - OFFSET) && x <= (getWidth() - getPaddingRight() + OFFSET)
                        && y >= (getPaddingTop() - OFFSET) && y <= ((getHeight() - getPaddingBottom()) + OFFSET)) {
                    // The listener's return value replaces normal handling for this down event; if
                    // it returns false, the view receives no further events of that gesture.
                    return onClearTextListener.onClearText(this);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}

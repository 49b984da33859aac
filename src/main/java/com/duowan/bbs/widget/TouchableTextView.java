/*
 * Text view whose clickable spans show a pressed background and whose plain text can act as a
 * whole-view click. Every instance uses the shared LinkTouchMovementMethod, which records the span
 * under the finger as a State marker span inside the text buffer, highlights it through
 * TouchableSpan.setPressed, and releases it on lift or cancel. A lift on a pressed span is passed
 * to LinkMovementMethod, which calls that span's onClick. A lift with nothing pressed calls the
 * view's own OnClickListener with the view as the target. The press color for both spans and the
 * whole view comes from getHighlightColor.
 */
package com.duowan.bbs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TouchableTextView extends TextView {

    private static final String TAG = TouchableTextView.class.getSimpleName();
    private int mHighlightColor;
    private OnClickListener mOnClickListener;

    public TouchableTextView(Context context) {
        super(context);
        init();
    }

    public TouchableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    /**
     * The color is also kept in a field, so getHighlightColor returns the value last passed here.
     */
    @Override
    public void setHighlightColor(int color) {
        super.setHighlightColor(color);
        mHighlightColor = color;
    }

    @Override
    public int getHighlightColor() {
        return mHighlightColor;
    }

    /**
     * TextView installs its default movement method itself, so every instance routes touches
     * through the shared LinkTouchMovementMethod without extra setup.
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return LinkTouchMovementMethod.getInstance();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * The buffer type is forced to SPANNABLE whatever the caller asks for, because the movement
     * method adds and removes State spans and selections on this text.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
    }

    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        private static LinkTouchMovementMethod sInstance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Press state is stored in the buffer as State spans rather than in the shared method
            // object, so one instance can serve every view.
            State[] states = buffer.getSpans(0, buffer.length(), State.class);
            TouchableTextView ttv = null;
            if (widget instanceof TouchableTextView) {
                ttv = (TouchableTextView) widget;
            }

            // A move without a pressed span is consumed and ignored
            if (action == MotionEvent.ACTION_MOVE && states.length == 0) {
                return true;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Touch coordinates are shifted past the padding and by the scroll offset to
                    // reach layout coordinates. They are then turned into a character offset to
                    // find the span under the finger.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);

                    // A down first releases any stale press, then presses the first span at the
                    // offset and selects its range. If no span is there and the view has a
                    // listener, the whole view is tinted with the highlight color instead.
                    if (action == MotionEvent.ACTION_DOWN) {
                        for (int i = 0; i < states.length; i++) {
                            buffer.removeSpan(states[i]);
                            states[i].mPressedSpan.setPressed(widget, false);
                        }
                        if (spans.length > 0) {
                            buffer.setSpan(new State(spans[0]), 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spans[0].setPressed(widget, true);

                            int start = buffer.getSpanStart(spans[0]);
                            int stop = buffer.getSpanEnd(spans[0]);
                            Selection.setSelection(buffer, start, stop);
                            if (ttv != null && ttv.mOnClickListener != null) {
                                ttv.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else {
                            if (ttv != null && ttv.mOnClickListener != null) {
                                ttv.setBackgroundColor(ttv.getHighlightColor());
                            }
                        }
                    } else if (spans.length > 0 && states[0].mPressedSpan != spans[0]) {
                        for (int i = 0; i < states.length; i++) {
                            buffer.removeSpan(states[i]);
                            states[i].mPressedSpan.setPressed(widget, false);
                        }
                        Selection.removeSelection(buffer);
                    }

                    return true;

                default:
                    // On lift or cancel, any pressed span is released and the event falls through
                    // to LinkMovementMethod, which on a lift clicks the span under the finger.
                    // With nothing pressed, a lift goes to the view's listener with the view as
                    // the target, and handling stops there.
                    if (states.length > 0) {
                        for (int i = 0; i < states.length; i++) {
                            buffer.removeSpan(states[i]);
                            states[i].mPressedSpan.setPressed(widget, false);
                        }
                    } else if (action == MotionEvent.ACTION_UP
                            && ttv != null && ttv.mOnClickListener != null) {
                        ttv.mOnClickListener.onClick(ttv);
                        Selection.removeSelection(buffer);
                        ttv.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }

                    Selection.removeSelection(buffer);
                    if (ttv != null && ttv.mOnClickListener != null) {
                        ttv.setBackgroundColor(Color.TRANSPARENT);
                    }

                    super.onTouchEvent(widget, buffer, event);
            }

            return true;
        }

        /**
         * Lazily creates one shared instance.
         */
        public static MovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LinkTouchMovementMethod();

            return sInstance;
        }

        /**
         * As a NoCopySpan, this marker is left out when the text is copied, so press state does
         * not travel with copied text.
         */
        private static class State implements NoCopySpan {
            public final TouchableSpan mPressedSpan;

            public State(TouchableSpan pressedSpan) {
                mPressedSpan = pressedSpan;
            }
        }
    }

    public interface OnClickListener {
        void onClick(Object target);
    }

    /**
     * Clickable span carrying a caller tag. A click reports the span itself to its listener, which
     * reads the tag through getTag.
     */
    public static class TouchableSpan extends ClickableSpan {
        private final Object mTag;
        private boolean mIsPressed;
        private int mBgColor;
        private final OnClickListener mOnClickListener;

        public TouchableSpan(Object tag, OnClickListener onClickListener) {
            mTag = tag;
            mOnClickListener = onClickListener;
        }

        public Object getTag() {
            return mTag;
        }

        /**
         * Records the pressed flag and captures the widget's current highlight color for drawing.
         * The widget must be a TouchableTextView because of the cast.
         */
        public void setPressed(View widget, boolean isPressed) {
            mIsPressed = isPressed;
            TouchableTextView ttv = (TouchableTextView) widget;
            mBgColor = ttv.getHighlightColor();
        }

        @Override
        public void onClick(View widget) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            if (mIsPressed) {
                ds.bgColor = mBgColor;
            }
        }
    }
}

/*
 * Stand-in for Fresco's sample gesture detector (never published as an artifact). It follows the
 * centre and spread of the pointers on the view: moving the centre pans, changing the spread zooms
 * about the centre where the gesture started. A gesture restarts whenever a pointer goes down or
 * up, so the pointers in use never change within one.
 */
package com.facebook.samples.gestures;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class TransformGestureDetector {
    private float startX, startY, startSpan;
    private float currentX, currentY, currentSpan;

    public static TransformGestureDetector newInstance() {
        return new TransformGestureDetector();
    }

    /**
     * Returns true when the event started a new gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int skipped = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipped) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        currentX = x / count;
        currentY = y / count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipped) {
                span += Math.hypot(event.getX(i) - currentX, event.getY(i) - currentY);
            }
        }
        currentSpan = span / count;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            startX = currentX;
            startY = currentY;
            startSpan = currentSpan;
            return true;
        }
        return false;
    }

    /**
     * Sets the matrix to the change since the gesture started.
     */
    public void getTransform(Matrix matrix) {
        float scale = startSpan > 0 && currentSpan > 0 ? currentSpan / startSpan : 1;
        matrix.setScale(scale, scale, startX, startY);
        matrix.postTranslate(currentX - startX, currentY - startY);
    }
}

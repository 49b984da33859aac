/*
 * Stand-in for Fresco's sample zoomable controller (never published as an artifact). It keeps the
 * view's transform: the one reached by earlier gestures, followed by the change of the current
 * gesture.
 */
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.facebook.samples.gestures.TransformGestureDetector;

public class DefaultZoomableController {
    private final TransformGestureDetector gestureDetector;
    private final Matrix previousTransform = new Matrix();
    private final Matrix transform = new Matrix();

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            previousTransform.set(transform);
        }
        gestureDetector.getTransform(transform);
        transform.preConcat(previousTransform);
        return true;
    }

    public Matrix getTransform() {
        return transform;
    }
}

/*
 * Stand-in for Fresco's sample zoomable drawee view (never published as an artifact): a
 * DraweeView that hands its touches to a zoomable controller and draws with the controller's
 * transform, so pinching zooms and dragging pans.
 */
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.samples.gestures.TransformGestureDetector;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private DefaultZoomableController zoomableController =
            new DefaultZoomableController(TransformGestureDetector.newInstance());

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomableController(DefaultZoomableController zoomableController) {
        this.zoomableController = zoomableController;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomableController.onTouchEvent(event)) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}

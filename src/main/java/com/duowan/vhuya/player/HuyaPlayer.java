/*
 * Puts a BaseMediaPlayer's output on a SurfaceView that it creates itself and hands out through
 * getView. Surface lifecycle callbacks are forwarded to the base player, and size updates from the
 * base player come back through updateView to resize the surface.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.util.SdkVersionUtil;

public class HuyaPlayer extends BaseMediaPlayer implements SurfaceHolder.Callback,
        BaseMediaPlayer.UpdateDisplayerCallback {

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;

    public HuyaPlayer(Context context) {
        super(context);
        // Registers itself as the displayer callback, so the base player's size updates reach
        // invalidateDisplayer.
        setUpdateDisplayerCallback(this);

        mSurfaceView = new SurfaceView(context);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

    }

    @Override
    public View getView() {
        return mSurfaceView;
    }

    @Override
    public void updateView(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        invalidateDisplayer(screenWidth, screenHeight, videoWidth, videoHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The screen stays on for as long as the surface exists and is released in
        // surfaceDestroyed.
        holder.setKeepScreenOn(true);
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the width and height reach the base player; the pixel format is not passed on.
        super.surfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.setKeepScreenOn(false);
        super.surfaceDestroyed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void invalidateDisplayer(int screenWidth, int screenHeight, int videoWidth,
            int videoHeight) {
        if (mSurfaceView != null) {
            // A fixed buffer size is set only when isICSOrLater is false, while the layout size
            // always follows the screen values; getLayoutParams must be non-null, so the view must
            // already be in a parent.
            if (!SdkVersionUtil.isICSOrLater()) {
                mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = screenHeight;
            mSurfaceView.setLayoutParams(lp);
            mSurfaceView.invalidate();
        }
    }
}

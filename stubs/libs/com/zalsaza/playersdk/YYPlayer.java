/*
 * Stand-in for the YY player engine (native, served by no registry). It plays through
 * android.media.MediaPlayer on a SurfaceView of its own and turns MediaPlayer's callbacks into
 * BasePlayer's messages. A URL plays as soon as it is prepared (a stream it replaces is stopped
 * first); while playing, the time message comes every 500 ms.
 */
package com.zalsaza.playersdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Each control call checks the prepared flag, so calls made before preparation or after a failure
 * do nothing. onPrepared sets that flag, and stopPlay, releasePlayer and onError clear it.
 * timeTick reports the position and the buffered share of the length; for example, 40 percent of a
 * 60000 ms stream gives 24000. It posts itself again only while playing. The display is attached
 * either in playUrl or in surfaceCreated, whichever comes second. updateView ignores its video
 * size arguments, and the aspect fit uses the size from onVideoSizeChanged instead.
 */
public class YYPlayer extends BasePlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private static final int TIME_INTERVAL = 500;

    private final Context context;
    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean surfaceCreated;
    private boolean fullViewMode;
    private int bufferPercent;
    private int videoWidth, videoHeight;
    private int viewWidth = ViewGroup.LayoutParams.MATCH_PARENT, viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                sendMessage(3, getTime(), getLength() * bufferPercent / 100);
                handler.postDelayed(this, TIME_INTERVAL);
            }
        }
    };

    /**
     * attrs go to the SurfaceView. The surface keeps the video's aspect within the room it gets,
     * unless full view mode is set.
     */
    public YYPlayer(Context context, AttributeSet attrs) {
        this.context = context;
        surfaceView = new SurfaceView(context, attrs) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                if (!fullViewMode && videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    } else {
                        width = height * videoWidth / videoHeight;
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        surfaceView.getHolder().addCallback(this);
    }

    public View getView() {
        return surfaceView;
    }

    public void setFullViewMode(boolean fullViewMode) {
        this.fullViewMode = fullViewMode;
        surfaceView.requestLayout();
    }

    public void playUrl(String url) {
        stopPlay();
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (surfaceCreated) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            sendMessage(8, 0, 0);
        }
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            sendMessage(1, 0, 0);
            handler.removeCallbacks(timeTick);
            handler.post(timeTick);
        }
    }

    public void pausePlay() {
        if (isPlaying()) {
            mediaPlayer.pause();
            sendMessage(4, 0, 0);
        }
    }

    public void stopPlay() {
        if (prepared) {
            handler.removeCallbacks(timeTick);
            mediaPlayer.stop();
            prepared = false;
            sendMessage(2, 0, 0);
        }
    }

    public void releasePlayer() {
        handler.removeCallbacks(timeTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercent = 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * A live stream has no duration to seek in.
     */
    public boolean isSeekable() {
        return prepared && mediaPlayer.getDuration() > 0;
    }

    public void setTime(int time) {
        if (prepared) {
            mediaPlayer.seekTo(time);
        }
    }

    public long getTime() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getLength() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * The surface buffer follows the view's size again.
     */
    public void resetSurfaceView() {
        surfaceView.getHolder().setSizeFromLayout();
    }

    public void updateView(int width, int height, int videoWidth, int videoHeight) {
        viewWidth = width;
        viewHeight = height;
        setViewSize(width, height);
    }

    /**
     * Full screen: the surface takes all the room it gets; otherwise the size last given to
     * updateView.
     */
    public void setFullScreenSize(boolean fullScreen) {
        if (fullScreen) {
            setViewSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setViewSize(viewWidth, viewHeight);
        }
    }

    private void setViewSize(int width, int height) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(timeTick);
        sendMessage(6, 0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(timeTick);
        prepared = false;
        sendMessage(7, what, extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        sendMessage(5, percent, 0);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            sendMessage(9, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}

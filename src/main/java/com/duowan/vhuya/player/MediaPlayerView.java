/*
 * Hosts a HuyaPlayer inside the player view and bridges the two directions. Control requests
 * (start, pause, seek, stop, rate change, fullscreen) arrive through PlayerListener and go to the
 * player. The player's status callbacks drive the base class's status methods and the controller
 * overlay. createPlayer must run before the other methods, and releasePlayer tears the player down
 * and nulls mPlayer. Stop and rate changes save the current position in mLastPlayPosition, and the
 * next playing callback seeks back to it unless playback is resuming from pause.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.duowan.vhuya.util.LogUtil;

public class MediaPlayerView extends BasePlayerView implements PlayerListener {

    private HuyaPlayer mPlayer;

    public MediaPlayerView(Context context) {
        super(context);
    }

    public MediaPlayerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MediaPlayerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void createPlayer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayer = new HuyaPlayer(getContext());
        // The surface fills this view and is centred; adjustVideoSize later shrinks it to the
        // video's aspect ratio.
        addView(mPlayer.getView(), params);
        mPlayer.setPlayerListener(new BaseMediaPlayer.PlayerListener() {

            @Override
            public void playerCallback(BaseMediaPlayer.PlayerParams params) {
                int type = params.type;
                // callback types: 1 loading, 2 ready, 3 buffering, 4 playing, 5 time,
                // 6 pause, 7 stop, 8 end of file, 9 video size, 11 error
                if (type == BaseMediaPlayer.MSG_PREPARING) {
                    playerLoading();
                } else if (type == BaseMediaPlayer.MSG_PREPARED) {
                    // Once prepared, the spinner goes away, the controls are enabled and the seek
                    // bar gets the stream length.
                    if (controllerViewListener != null) {
                        controllerViewListener.setLoadingViewVisibility(false);
                        controllerViewListener.setControllerEnabled(true);
                        controllerViewListener.setDuration(mPlayer.getLength());
                    }
                } else if (type == BaseMediaPlayer.MSG_PLAYING) {
                    // The status is read before playerPlaying changes it; unless the previous
                    // status was PAUSED, playback jumps to the mLastPlayPosition saved by stop or
                    // changeVideoRate, so a rate switch continues where it left off.
                    int mPreStatus = mPlayStatus;
                    playerPlaying();
                    if (mPreStatus != PAUSED){
                        seekTo(mLastPlayPosition);
                    }

                    if (controllerViewListener != null) {
                        controllerViewListener.setThumbnailViewVisibility(false);
                        controllerViewListener.updatePausePlayButton();
                    }
                } else if (type == BaseMediaPlayer.MSG_PLAY_TIME_CHANGED) {
                    playerTimeChanged(params.param1, params.param2);
                } else if (type == BaseMediaPlayer.MSG_PLAY_PAUSED) {
                    playerPaused();
                } else if (type == BaseMediaPlayer.MSG_PLAY_END) {
                    playerCompleted(mPlayer.getLength());
                } else if (type == BaseMediaPlayer.MSG_PLAY_STOPPED) {
                    playerStop();
                } else if (type == BaseMediaPlayer.MSG_PLAY_ERROR) {
                    playerError();
                } else if (type == BaseMediaPlayer.MSG_PLAY_BUFFERING) {
                    playerBuffering(params.param1);
                } else if (type == BaseMediaPlayer.MSG_PLAY_VIDEO_SIZE) {
                    // Stores the new video size and refits the video inside this view's current
                    // size.
                    mVideoWidth = params.param1;
                    mVideoHeight = params.param2;
                    adjustVideoSize(getWidth(), getHeight());
                }
            }
        });
    }

    @Override
    public void attachController() {
        controllerViewListener.attachControllerView(mPlayer.getView());
        // Controls start enabled only if the player is already in a playback state; otherwise the
        // prepared callback enables them.
        controllerViewListener.setControllerEnabled(isInPlaybackState());
    }

    /**
     * Fits the video inside the display while keeping its aspect ratio, comparing by
     * cross-multiplying instead of using floats. For example, video 1280x720 in a 1080x1920
     * display gives 1280*1920 > 720*1080, so the width is 1080 and the height is 720*1080/1280 =
     * 607 after integer division. If both video dimensions are 0, the products are equal and the
     * surface fills the display.
     */
    private void adjustVideoSize(int displayWidth, int displayHeight) {
        int width, height;
        if (mVideoWidth * displayHeight < mVideoHeight * displayWidth) { // video narrower than display
            width = mVideoWidth * displayHeight / mVideoHeight;
            height = displayHeight;
        } else if (mVideoWidth * displayHeight > mVideoHeight * displayWidth) {// video wider than display
            width = displayWidth;
            height = mVideoHeight * displayWidth / mVideoWidth;
        } else {
            width = displayWidth;
            height = displayHeight;
        }

        mPlayer.updateView(width, height, mVideoWidth, mVideoHeight);
        LogUtil.log("adjust video size: " + width + "x" + height);
    }

    @Override
    public void releasePlayer() {
        // Afterwards start, pause, stop, seekTo and the state queries see a null player and do
        // nothing or return false, while setVideoPath, changeVideoRate, getDuration and
        // getCurrentPosition need createPlayer to run again first.
        mPlayStatus = STOPPED;
        mPlayer.releasePlayer();
        removeView(mPlayer.getView());
        mPlayer = null;
    }

    @Override
    public void setVideoPath(String path) {
        mPlayer.playUrl(path, true);
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pausePlay();
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            // The position is saved before stopping, while the player still reports it.
            mLastPlayPosition = getCurrentPosition();
            mPlayer.stopPlay();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null) {
            mPlayer.setTime(pos);
            // The listener hears every seek, including each drag step and the automatic resume
            // seek.
            if (playbackEventListener != null) {
                playbackEventListener.onSeekTo(pos);
            }
        }
    }

    @Override
    public void changeVideoRate(String path) {
        // Saves the position, then loads the new URL; the playing callback seeks back to the saved
        // position.
        mLastPlayPosition = getCurrentPosition();
        mPlayer.playUrl(path, true);
    }

    @Override
    public void fullscreen(boolean isFullscreen) {
        // Sets the base view's full-screen mode and passes the same flag to the player's
        // setFullScreenSize.
        setFullscreenMode(isFullscreen);
        mPlayer.setFullScreenSize(isFullscreen);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return (mPlayer != null && mPlayer.isInPlaybackState());
    }

    @Override
    public int getDuration() {
        return mPlayer.getLength();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getTime();
    }
}

/*
 * Hosts a YYPlayer view inside this frame and adapts it to the PlayerListener commands.
 * createPlayer builds the player and adds its view. It also installs a message listener that turns
 * numbered player messages into the base class's state changes, controller-view updates and size
 * adjustments. setVideoPath, fullscreen and attachController use yyPlayer without a null check, so
 * createPlayer must run before them. The other commands check mPlayStatus and yyPlayer first, so
 * they do nothing in states where they don't apply, or after releasePlayer.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.vhuya.util.LogUtil;
import com.zalsaza.playersdk.BasePlayer;
import com.zalsaza.playersdk.YYPlayer;

public class PlayerView extends BasePlayerView implements PlayerListener {

	/**
	 * Null before createPlayer and after releasePlayer; most methods test it before use.
	 */
	private YYPlayer yyPlayer;

	/**
	 * Running total of bytes delivered by type-10 messages; only this class writes it.
	 */
	private int mBufferDataSize = 0;

	public PlayerView(Context context) {
		super(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void createPlayer() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
		yyPlayer = new YYPlayer(getContext(), null);
		yyPlayer.setFullViewMode(false);
		addView(yyPlayer.getView(), params);

		yyPlayer.setOnMessageListener(new BasePlayer.OnMessageListener() {

			@Override
			public void handleMsg(BasePlayer.MsgParams msgParams) {
				int what = msgParams.type;
				long lParam = msgParams.param1;
				long lParam2 = msgParams.param2;

				switch (what) {
				case 1:
					// Captured before playerPlaying() changes the status, so the resume decision
					// below looks at the state the player came from.
					int mPreStatus = mPlayStatus;
					playerPlaying();
					// A saved position is restored only when it lies strictly inside the media
					// length and the previous state was STOPPED, ERROR or COMPLETED. For example,
					// position 30000 with length 120000 after ERROR seeks to 30000. Coming from
					// PAUSED, no seek is made.
					if (mLastPlayPosition > 0 && mLastPlayPosition < yyPlayer.getLength()) {
						if (mPreStatus == STOPPED || mPreStatus == ERROR || mPreStatus == COMPLETED) {
							seekTo(mLastPlayPosition);
						}
					}
					// Skipped when no controller view listener has been set.
					if (controllerViewListener != null) {
						controllerViewListener.setLoadingViewVisibility(false);
						controllerViewListener.setThumbnailViewVisibility(false);
						controllerViewListener.setErrorViewVisibility(false, null);
						controllerViewListener.setControllerEnabled(true);
						controllerViewListener.updatePausePlayButton();
						controllerViewListener.setDuration(yyPlayer.getLength());
					}
					break;
				case 4:
					playerPaused();
					break;
				case 2:
					playerStop();
					break;
				case 6:
					playerCompleted((int) yyPlayer.getLength());
					break;
				case 5:
					playerBuffering((int) lParam);
					break;
				case 3:
					// Remembered so that a later type-1 message after a stop, error or completion
					// can seek back here.
					mLastPlayPosition = (int) lParam;
					playerTimeChanged((int) lParam, (int) lParam2);
					break;
				case 7:
				case 8:
					playerError();
					break;
				case 9:
					// The first parameter carries the video width and the second the height; the
					// picture is then refitted to this view's current size.
					mVideoWidth = (int) lParam;
					mVideoHeight = (int) lParam2;
					adjustVideoSize(getWidth(), getHeight());
					break;
				case 10:
					Bundle bundle = msgParams.bundle;
					bundle.getLong("pos");
					byte[] data = bundle.getByteArray("data");
					// Adds the byte count of each delivered chunk to the running total.
					mBufferDataSize += data.length;
					break;
				}
			}
		});
	}

	@Override
	public void attachController() {
		controllerViewListener.attachControllerView(yyPlayer.getView());
		controllerViewListener.setControllerEnabled(isInPlaybackState());
	}

	/**
	 * Shrinks one side of the view box so the picture keeps the video's aspect ratio.
	 * Cross-multiplying avoids a division in the comparison. Example: view 1080x1920 and video
	 * 1280x720 give 1280*1920 = 2457600 > 720*1080 = 777600, so height becomes 720*1080/1280 =
	 * 607, for 1080x607.
	 */
	private void adjustVideoSize(int width, int height) {
		if (mVideoWidth * height < mVideoHeight * width) {
			width = (mVideoWidth * height) / mVideoHeight;
		} else if (mVideoWidth * height > mVideoHeight * width) {
			height = (mVideoHeight * width) / mVideoWidth;
		}
		yyPlayer.resetSurfaceView();
		yyPlayer.updateView(width, height, mVideoWidth, mVideoHeight);
		LogUtil.log("adjust video size: " + width + "x" + height);
	}

	@Override
	public void releasePlayer() {
		// Status is set first, so isInPlaybackState reports false even before the player is
		// nulled.
		mPlayStatus = STOPPED;
		yyPlayer.releasePlayer();
		removeView(yyPlayer.getView());
		yyPlayer = null;
	}

	public void setVideoPath(String url) {
		mUrl = url;
		yyPlayer.playUrl(url);
		// The loading state is entered only from STOPPED or ERROR. From other states the new url
		// is handed to the player without that step.
		if (mPlayStatus == STOPPED || mPlayStatus == ERROR) {
			playerLoading();
		}
	}

	public void start() {
		if (yyPlayer != null) {
			if (mPlayStatus == PAUSED || mPlayStatus == COMPLETED) {
				yyPlayer.play();
			} else if (mPlayStatus == ERROR) {
				if (!TextUtils.isEmpty(mUrl)) {
					setVideoPath(mUrl);
				}
			}
		}

	}

	public void pause() {
		if (mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isPlaying()) {
			yyPlayer.pausePlay();
		}
	}

	public void stop() {
		if ((mPlayStatus == PLAYING || mPlayStatus == PAUSED) && yyPlayer != null) {
			yyPlayer.stopPlay();
		}
	}

	public void seekTo(int pos) {
		// The seek and the listener's onSeekTo are both issued only while PLAYING on a seekable
		// player; otherwise the call does nothing.
		if (mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isSeekable()) {
			yyPlayer.setTime(pos);
			if (playbackEventListener != null) {
				playbackEventListener.onSeekTo(pos);
			}
		}
	}

	/**
	 * Same as setVideoPath, but does nothing to the player when it has been released; mUrl is
	 * still updated.
	 */
	public void changeVideoRate(String url) {
		mUrl = url;
		if (yyPlayer != null) {
			yyPlayer.playUrl(url);
			if (mPlayStatus == STOPPED || mPlayStatus == ERROR) {
				playerLoading();
			}
		}
	}

	public void fullscreen(boolean full) {
		setFullscreenMode(full);
		yyPlayer.setFullScreenSize(full);
	}

	public boolean isPlaying() {
		return mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isPlaying();
	}

	/**
	 * True while a player exists and the status is neither STOPPED nor ERROR, so PAUSED and
	 * COMPLETED count.
	 */
	public boolean isInPlaybackState() {
		return (yyPlayer != null && mPlayStatus != STOPPED && mPlayStatus != ERROR);
	}

	public int getDuration() {
		return yyPlayer != null ? (int) yyPlayer.getLength() : 0;
	}

	public int getCurrentPosition() {
		return yyPlayer != null ? (int) yyPlayer.getTime() : 0;
	}

}

/*
 * Wraps an Android MediaPlayer that plays one URL at a time. It keeps a current state and a target
 * state, so a play request made before preparation finishes takes effect in onPrepared.
 * MediaPlayer callbacks update that state and post messages to EventHandler, which copies each
 * message into one shared PlayerParams and passes it to the PlayerListener on the handler's
 * thread. The host forwards surface events: surfaceCreated stores the holder and builds a fresh
 * player, and playUrl then rebuilds it, sets the source and prepares asynchronously. While
 * playing, a self-reposting message reports position every 500 ms, and buffering updates pause and
 * resume playback around a ten-second margin.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.duowan.vhuya.util.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class BaseMediaPlayer {
	
	/**
	 * Margin in milliseconds used by the buffering listener; for example, at 30000 ms played,
	 * playback resumes only after more than 40000 ms is buffered, unless the end is within the
	 * margin.
	 */
	private static final int EXTRA_BUFFER_TIME = 10000;
	
	private UpdateDisplayerCallback updateDisplayerCallback;
	
	/**
	 * Chooses the branch taken in changeSurfaceLayout; nothing in this class assigns it after
	 * initialization.
	 */
	private int mFitMode = SURFACE_BEST_FIT;
	/**
	 * The cast makes the constructor throw ClassCastException for a non-Activity context;
	 * changeSurfaceLayout needs the Activity's window.
	 */
	private Activity mContext;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Last percent from onBufferingUpdate, set back to 0 by playUrl and turned into buffered
	 * milliseconds by the time-changed message.
	 */
	private int mCurrentBufferPercentage;
	/**
	 * True only while the buffering listener itself has paused playback, so it resumes only pauses
	 * it caused.
	 */
	private boolean mBuffering;
	/**
	 * Starts at STATE_END until createPlayer sets STATE_IDLE; the target state records the last
	 * request, which onPrepared acts on.
	 */
	private int mCurrentState = STATE_END;
	private int mTargetState = STATE_IDLE;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer;
	private PlayerListener mPlayerListener;
	/**
	 * Holds the first nonzero size from surfaceChanged, used for the non-fullscreen layout; later
	 * sizes do not replace it.
	 */
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private boolean mIsFullscreen = false;
	/**
	 * One reused instance: each handled message overwrites its fields, so a listener must copy any
	 * value it keeps after the callback.
	 */
	private PlayerParams mPlayerParams = new PlayerParams();
	/**
	 * Taken from the first player and applied to every player built later, so recreated players
	 * keep the same audio session.
	 */
	private int mAudioSession;
	private int mInitTime;
	/**
	 * Kept with mUrl so the error listener can reload the same source the same way after the media
	 * server dies.
	 */
	private boolean mAutoPlay;
	public String mUrl;
	private boolean mSurfaceDestroyed;
	
	public BaseMediaPlayer(Context context) {
		mContext = (Activity) context;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		mPlayerListener = playerListener;
	}
	
	public void setUpdateDisplayerCallback(UpdateDisplayerCallback updateDisplayerCallback) {
		this.updateDisplayerCallback = updateDisplayerCallback;
	}

	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	private static final int SURFACE_FULLSCREEN = 7;
	
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_STOP = 5; 
	private static final int STATE_PLAYBACK_COMPLETED = 6;
	private static final int STATE_END = 7;	

	public static final int MSG_PREPARING = 1;
	public static final int MSG_PREPARED = 2;
	public static final int MSG_PLAY_BUFFERING = 3;
	public static final int MSG_PLAYING = 4;
	public static final int MSG_PLAY_TIME_CHANGED = 5;
	public static final int MSG_PLAY_PAUSED = 6;
	public static final int MSG_PLAY_STOPPED = 7;
	public static final int MSG_PLAY_END = 8;
	public static final int MSG_PLAY_VIDEO_SIZE = 9;
	public static final int MSG_PLAY_VIDEO_REAL_SIZE = 10;
	public static final int MSG_PLAY_ERROR = 11;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so listener callbacks run on that thread.
	 */
	EventHandler mHandler = new EventHandler(this);
	
	/**
	 * Static, holding only a weak reference, so pending delayed messages do not keep the player
	 * alive; once it is collected, messages are dropped.
	 */
	private static class EventHandler extends Handler {
		private WeakReference<BaseMediaPlayer> reference;
		
		public EventHandler(BaseMediaPlayer baseMediaPlayer) {
            reference = new WeakReference<BaseMediaPlayer>(baseMediaPlayer);
        }
		
		@Override
		 public void handleMessage(Message msg) {
			 BaseMediaPlayer player = reference.get();
			 if (player == null) {
				 return;
			 }
			 player.mPlayerParams.type = msg.what;
			 switch (msg.what) {
				// param2 is buffered milliseconds, e.g. 40 percent of a 120000 ms length gives
				// 48000; the message reposts itself only while playing, so pausing, stopping or
				// completion ends the loop and play() restarts it.
				case MSG_PLAY_TIME_CHANGED: {
					if (player.isPlaying()) {
						player.mPlayerParams.param1 = player.getTime();
						player.mPlayerParams.param2 = (int)(player.mCurrentBufferPercentage * player.getLength() / 100f);
						if (player.mPlayerListener != null) {
							player.mPlayerListener.playerCallback(player.mPlayerParams);
						}
						sendMessageDelayed(obtainMessage(MSG_PLAY_TIME_CHANGED), 500);
					}
					break;
				}
				case MSG_PLAYING: {
					// arg1 holds the state before play(): param1 is 0 for the first start after
					// preparation and 1 for any other start, such as a resume.
					if (msg.arg1 == STATE_PREPARED) {
						player.mPlayerParams.param1 = 0;
					} else {
						player.mPlayerParams.param1 = 1;
					}
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PLAY_PAUSED: {
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PLAY_BUFFERING: {
					player.mPlayerParams.param1 = msg.arg1;
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PLAY_STOPPED: {
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PREPARING: {
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PREPARED: {
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PLAY_END: {
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				// VIDEO_SIZE carries the decoded video size and VIDEO_REAL_SIZE the surface size,
				// both as width in param1 and height in param2.
				case MSG_PLAY_VIDEO_SIZE:
				case MSG_PLAY_VIDEO_REAL_SIZE: {
					player.mPlayerParams.param1 = msg.arg1;
					player.mPlayerParams.param2 = msg.arg2;
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
				case MSG_PLAY_ERROR: {
					// Carries impl_err from onError; the message from playUrl's IOException sets
					// no arg1, so it arrives as 0.
					player.mPlayerParams.param1 = msg.arg1;
					if (player.mPlayerListener != null) {
						player.mPlayerListener.playerCallback(player.mPlayerParams);
					}
					break;
				}
			}
		}
	}
	
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			LogUtil.log("onPrepared");
			// The state is set first so that setTime and play below see a playback state and act.
			mCurrentState = STATE_PREPARED;
			Message msg = mHandler.obtainMessage(MSG_PREPARED);
			mHandler.sendMessage(msg);
			
			if (mInitTime > 0) {
				setTime(mInitTime);
			}
			mInitTime = 0;
			// A play() made while still preparing (playUrl's own with autoPlay, or the caller's)
			// only records mTargetState, and playback actually starts here.
			if (mTargetState == STATE_PLAYING) {
				play();
			}
		}
	};
	
	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtil.log("onVideoSizeChanged : " + width + "_" + height);
			// A zero dimension is ignored, and the holder is resized only when the size really
			// changes.
			if (width * height != 0) {
				if (width != mVideoWidth || height != mVideoHeight) {
					mVideoHeight = height;
					mVideoWidth = width;
					if (mSurfaceHolder != null) {
						mSurfaceHolder.setFixedSize(width, height);
					}
					Message msg = mHandler.obtainMessage(MSG_PLAY_VIDEO_SIZE);
					msg.arg1 = width;
					msg.arg2 = height;
					mHandler.sendMessage(msg);
				}
			}
		}
	};
	
	private MediaPlayer.OnCompletionListener mCompletionListener =
			new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			LogUtil.log("onCompletion");
			// PLAYBACK_COMPLETED still counts as a playback state, so a later play() calls start()
			// on the same player again.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			Message msg = mHandler.obtainMessage(MSG_PLAY_END);
			mHandler.sendMessage(msg);
		}
	};
	
	private MediaPlayer.OnErrorListener mErrorListener =
			new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			LogUtil.log("Error: " + framework_err + "," + impl_err);
			// When the media server dies, the player is rebuilt and the URL reloaded with the
			// saved autoPlay; other errors reset to idle and report impl_err. Returning true marks
			// the error as handled.
			if (framework_err == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				releasePlayer();
				createPlayer();
				playUrl(mUrl, mAutoPlay);
			} else {
				reset();
				Message msg = mHandler.obtainMessage(MSG_PLAY_ERROR);
				msg.arg1 = impl_err;
				mHandler.sendMessage(msg);
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = 
		new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
					LogUtil.log("onBufferingUpdate:" + percent);

					mCurrentBufferPercentage = percent;
					int currentTime = getTime();
					int length = getLength();
					if (currentTime < length) {
						if (isInPlaybackState()) {
							// Resume once enough data is buffered ahead of the position, pause otherwise
							if ((length <= currentTime + EXTRA_BUFFER_TIME && percent * length / 100 > currentTime) ||
									percent * length / 100 > currentTime + EXTRA_BUFFER_TIME) {
								if (mCurrentState == STATE_PAUSED && mBuffering) {
									play();
								}
								mBuffering = false;
							} else {
								if (mCurrentState == STATE_PLAYING && !mBuffering) {
									pausePlay();
									// Set after pausePlay because pausePlay clears the flag.
									mBuffering = true;
								}
							}
						}
					}
					
					// A full buffer is not reported as a buffering message.
					if (percent < 100) {
						Message msg = mHandler.obtainMessage(MSG_PLAY_BUFFERING);
						msg.arg1 = percent;
						mHandler.sendMessage(msg);
					}
			}
		};
		
	/**
	 * Any existing player and its source are dropped, so playUrl must be called again before
	 * anything plays on the new surface.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.log("surfaceCreated");
		mSurfaceHolder = holder;
		
		releasePlayer();
		createPlayer();
	}
	
	public void surfaceChanged(int w, int h) {
		LogUtil.log("surfaceChanged : " + w + "_" + h);
		// Each dimension keeps the first nonzero value it receives, while every call still reports
		// the current size.
		if (mSurfaceWidth == 0) {
			mSurfaceWidth = w;
		}
		if (mSurfaceHeight == 0) {
			mSurfaceHeight = h;
		}
		Message msg = mHandler.obtainMessage(MSG_PLAY_VIDEO_REAL_SIZE);
		msg.arg1 = w;
		msg.arg2 = h;
		mHandler.sendMessage(msg);
	}
	
	public void surfaceDestroyed() {
		LogUtil.log("surfaceDestroyed");
		mSurfaceDestroyed = true;
		mSurfaceHolder = null;
	}
	
	/**
	 * Does not release an existing player, so callers release first; the display set here is the
	 * current holder, which may be null.
	 */
	public void createPlayer() {
		mMediaPlayer = new MediaPlayer();
		if (mAudioSession != 0) {
			mMediaPlayer.setAudioSessionId(mAudioSession);
		} else {
			mAudioSession = mMediaPlayer.getAudioSessionId();
		}
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		
		mCurrentState = STATE_IDLE;
	}
	
	public void playUrl(String url) {
		playUrl(url, false);
	}
	
	/**
	 * An empty or null URL is ignored. With autoPlay, play() runs while still PREPARING, so it
	 * only records the target.
	 */
	public void playUrl(String url, boolean autoPlay) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		releasePlayer();
		createPlayer();
		try {
			mCurrentBufferPercentage = 0;
			mUrl = url;
			mAutoPlay = autoPlay;
			mMediaPlayer.setDataSource(mContext, Uri.parse(url));
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			Message msg = mHandler.obtainMessage(MSG_PREPARING);
			mHandler.sendMessage(msg);
			if (autoPlay) {
				play();
			}
		} catch (IOException ex) {
			LogUtil.log("Unable to open video: " + mUrl);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			Message msg = mHandler.obtainMessage(MSG_PLAY_ERROR);
			mHandler.sendMessage(msg);
		}
	}
	
	public boolean isPlaying() {
		// The state check comes first, so mMediaPlayer is never dereferenced when null.
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	public void play() {
		if (isInPlaybackState()) {
			LogUtil.log("start play video " + mUrl);
			int prevState = mCurrentState;
			mCurrentState = STATE_PLAYING;
			mMediaPlayer.start();
			// Removing pending time messages before sending a new one keeps a single polling loop
			// running.
			mHandler.removeMessages(MSG_PLAY_TIME_CHANGED);
			mHandler.sendEmptyMessage(MSG_PLAY_TIME_CHANGED);
			Message msg = mHandler.obtainMessage(MSG_PLAYING);
			msg.arg1 = prevState;
			mHandler.sendMessage(msg);
		}
		// Recorded even when not yet in a playback state, so onPrepared can start playback later.
		mTargetState = STATE_PLAYING;
	}
	
	public void pausePlay() {
		if (isInPlaybackState()) {
			// Only a player that is actually playing is paused; the target is still recorded, so
			// onPrepared will not auto-start.
			if (mMediaPlayer.isPlaying()) {
				mCurrentState = STATE_PAUSED;
				mMediaPlayer.pause();
				Message msg = mHandler.obtainMessage(MSG_PLAY_PAUSED);
				mHandler.sendMessage(msg);
			}
		}
		mTargetState = STATE_PAUSED;
		mBuffering = false;
	}
	
	public void stopPlay() {
		mHandler.removeMessages(MSG_PLAY_TIME_CHANGED);
		if (isInPlaybackState()) {
			// STOP is not a playback state, so play() does nothing afterwards until playUrl
			// prepares again.
			mMediaPlayer.stop();
			mCurrentState = STATE_STOP;
			Message msg = mHandler.obtainMessage(MSG_PLAY_STOPPED);
			mHandler.sendMessage(msg);
		}
	}
	
	public void reset() {
		mHandler.removeMessages(MSG_PLAY_TIME_CHANGED);
		if (mMediaPlayer != null) {
			// Clears the source and puts the player back to idle, unlike releasePlayer, which also
			// frees it.
			mMediaPlayer.reset();
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}
	
	public void releasePlayer() {
		mHandler.removeMessages(MSG_PLAY_TIME_CHANGED);
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_END;
			mTargetState = STATE_END;
			
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Audio focus is abandoned with a null listener each time a player is actually
			// released.
			am.abandonAudioFocus(null);
		}
	}
	
	public int getTime() {
		// Returns 0 outside a playback state, including while preparing; getLength behaves the
		// same way.
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}
	
	public void setTime(int time) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(time);
		}
	}
	
	public int getLength() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}
	
	public boolean isInPlaybackState() {
        // Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_END &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_STOP &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

	/**
	 * Relayout runs immediately and calls updateDisplayerCallback without a null check, so the
	 * callback must be set first.
	 */
	public void setFullScreenSize(boolean isFullscreen) {
		mIsFullscreen = isFullscreen;
		changeSurfaceLayout();
	}
	
	public void updateView(int w, int h, int videoWidth, int videoHeight) {
	}
	
	 public View getView() {
		 return null;
	 }
	
	private void changeSurfaceLayout() {
		if (mFitMode == SURFACE_ORIGINAL) {
			return;
		}
		
		int sw;
		int sh;
		
		if (mIsFullscreen) {
			View content = mContext.getWindow().findViewById(android.R.id.content);
			sw = content.getWidth();
			sh = content.getHeight();
			// A landscape video on a portrait content view swaps the dimensions, e.g. a 1080x1920
			// view with 1280x720 video is treated as 1920x1080.
			if (mVideoWidth > mVideoHeight) {
				if (sw < sh) {
					sw = content.getHeight();
					sh = content.getWidth();
				}
			}
		} else {
			sw = mSurfaceWidth;
			sh = mSurfaceHeight;
		}
		
		double dw = sw;
		double dh = sh;
		
		// Guards the divisions below against a zero surface or video dimension.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			LogUtil.log("Invalid surface size");
			return;
		}
		
		double ar = (double)mVideoWidth / mVideoHeight;
		
		double dar = dw / dh;
		int fitMode = mFitMode;
		
		// Fullscreen mode fits width on a landscape surface and height on a portrait one.
		if (mFitMode == SURFACE_FULLSCREEN) {
			if (dar < 1) {
				fitMode = SURFACE_FIT_VERTICAL;
			} else {
				fitMode = SURFACE_FIT_HORIZONTAL;
			}
		}
		
		switch (fitMode) {
		case SURFACE_BEST_FIT:
			// Example: a 1920x1200 surface (1.6) with 1280x720 video (about 1.78) takes the else
			// branch, giving 1920x1080.
			if (dar > ar) {
				dw = dh * ar;
			} else {
				dh = dw / ar;
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = dw / ar;
			break;
		case SURFACE_FIT_VERTICAL:
			dw = dh * ar;
			break;
		// These modes use a fixed aspect ratio in place of the video's own.
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar) {
				dh = dw / ar;
			} else {
				dw = dh * ar;
			}
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar) {
				dh = dw / ar;
			} else {
				dw = dh * ar;
			}
			break;
		case SURFACE_ORIGINAL:
			updateDisplayerCallback.invalidateDisplayer(mVideoWidth, mVideoHeight, mVideoWidth, mVideoHeight);
			return;
		case SURFACE_FILL:
		default:
			break;
		}
		
		// FILL and unknown modes pass the surface size unchanged; the results are truncated to
		// int.
		updateDisplayerCallback.invalidateDisplayer((int)dw, (int)dh, mVideoWidth, mVideoHeight);
	}
	
	interface UpdateDisplayerCallback {
		public void invalidateDisplayer(int surfaceChangeWidth, int surfaceChangeHeight, int mVideoWidth, int mVideoHeight);
	}
	
	public class PlayerParams {
		public int type;
		public int param1;
		public int param2;
		public String param3;
		public Bundle bundle;
	}
	
	public interface PlayerListener {
		public void playerCallback(PlayerParams playerParams);
	}
}

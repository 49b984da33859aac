/*
 * Base player view on a FrameLayout. Subclasses supply createPlayer and attachController: the
 * constructor calls the first, and window attachment calls the second only if a controller view
 * listener is already set. Player callbacks update mPlayStatus and forward events to the
 * controller view, the playback listener and PlayerController; an error tries that controller's
 * next URL first. Fullscreen mode saves this view's size, its parent's layout params and the
 * window flags, hides the other leaf views of the activity content, and restores all of them on
 * exit. Touches toggle the controls, a quick double tap toggles fullscreen, vertical swipes on the
 * right or left third change volume or brightness, and media keys drive playback.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.duowan.vhuya.R;
import com.duowan.vhuya.listener.PlaybackEventListener;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerView extends FrameLayout {

  /**
   * Status codes kept in mPlayStatus, which starts as STOPPED and is changed only by the player
   * callbacks.
   */
  public final int PLAYING = 1;
  public final int PAUSED = 2;
  public final int COMPLETED = 3;
  public final int STOPPED = 4;
  public final int ERROR = 5;

  public int mPlayStatus = STOPPED;

  public String mUrl;

  public boolean isFullscreen;

  public int mLastPlayPosition;

  public PlayerController playerController;
  // 视频宽度和高度
  public int mVideoWidth;
  public int mVideoHeight;

  public PlaybackEventListener playbackEventListener;
  public ControllerViewListener controllerViewListener;

  /**
   * Leaf views hidden by hideOtherViews, grouped by their visibility before hiding, so
   * showOtherViews can give each one back its old state.
   */
  private List<View> visibleViews = new ArrayList<>();
  private List<View> invisibleViews = new ArrayList<>();
  /**
   * Stays null until fullscreen is first entered, so leaving fullscreen before then changes
   * nothing.
   */
  private ViewGroup.LayoutParams mParentLayoutParams;
  private int mParentWidth;
  private int mParentHeight;
  /**
   * Window flags captured on entering fullscreen and written back on exit.
   */
  private int flags;
  /**
   * Tap counter and the times of the first and second tap, used to tell a single tap from a double
   * tap within 300 ms.
   */
  private int count;
  private long firstClick;
  private long lastClick;

  /**
   * -1 marks that no swipe is in progress. The first slide step reads the current value as a fixed
   * baseline, and endGesture sets it back to -1.
   */
  private int mVolume = -1;//当前声音
  private float mBrightness = -1f;//当前亮度
  /**
   * This view's pixel size before fullscreen. Exiting sets these fixed sizes even if the view was
   * laid out as match or wrap before.
   */
  private int mWidth;
  private int mHeight;

  private int mMaxVolume;
  private AudioManager mAudioManager;
  private GestureDetector mGestureDetector;

  //亮度或声音变化提示布局
  private View mVolumeBrightnessView;
  private ImageView mBackgroundView;
  private ProgressBar mProgressBar;

  public void setPlaybackEventListener(PlaybackEventListener playbackEventListener) {
    this.playbackEventListener = playbackEventListener;
  }

  public void setPlayerController(PlayerController playerController) {
    this.playerController = playerController;
  }

  public void setControllerViewListener(ControllerViewListener controllerViewListener) {
    this.controllerViewListener = controllerViewListener;
  }

  public BasePlayerView(Context context) {
    this(context, null);
  }

  public BasePlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Field initializers here, such as the gesture listener and the dismiss handler, run right after
   * super(). A subclass's own fields are not yet initialized when its createPlayer override runs.
   */
  public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    createPlayer();

    addVolumeBrightnessView();

    mGestureDetector = new GestureDetector(getContext(), onGestureListener);
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // attachController runs only if setControllerViewListener was called before the view is
    // attached to a window.
    if (controllerViewListener != null) {
      // 播放器绑定控制器
      attachController();
    }
  }

  public void createPlayer() {
  }

  public void attachController() {
  }

  /**
   * 播放时间变化回调方法
   *
   * @param currentPosition 当前播放时间
   * @param bufferedPosition 已缓冲的时间
   */
  public void playerTimeChanged(int currentPosition, int bufferedPosition) {
    if (controllerViewListener != null) {
      controllerViewListener.setProgress(currentPosition, bufferedPosition);
    }
  }

  /**
   * 视频正在加载回调方法
   */
  public void playerLoading() {
    if (playerController != null) {
      playerController.reportVideoLoading();
    }
  }

  /**
   * 视频正在缓冲回调方法
   *
   * @param bufferProgress 缓冲进度
   */
  public void playerBuffering(int bufferProgress) {
    if (playbackEventListener != null) {
      playbackEventListener.onBuffering(bufferProgress);
    }
  }

  /**
   * 视频正在播放回调方法
   */
  public void playerPlaying() {
    mPlayStatus = PLAYING;

    if (playerController != null) {
      playerController.reportVideoPlaying();
    }

    if (playbackEventListener != null) {
      playbackEventListener.onPlaying();
    }
  }

  /**
   * 视频暂停回调方法
   */
  public void playerPaused() {
    mPlayStatus = PAUSED;
    if (controllerViewListener != null) {
      controllerViewListener.updatePausePlayButton();
    }
    if (playbackEventListener != null) {
      playbackEventListener.onVideoPause();
    }
  }

  /**
   * 视频播放完成回调方法
   */
  public void playerCompleted(int totalDuration) {
    // At completion the controls are shown and the progress is reset to position 0, with the
    // buffered value set to the total duration.
    if (controllerViewListener != null) {
      controllerViewListener.setControllerViewVisibility(true);
      controllerViewListener.updatePausePlayButton();
      // 重置进度
      controllerViewListener.setProgress(0, totalDuration);
    }
    mPlayStatus = COMPLETED;
  }

  /**
   * 视频停止回调方法
   */
  public void playerStop() {
    mPlayStatus = STOPPED;

    if (playbackEventListener != null) {
      playbackEventListener.onVideoStop();
    }
  }

  /**
   * 播放器播放错误回调方法
   */
  public void playerError() {
    mPlayStatus = ERROR;

    // If PlayerController has another URL for the current rate, it is already loading, so only the
    // loading view is shown. Otherwise an error view is shown, or a toast when there is no
    // controller view.
    if (playerController != null && playerController.playNextUrl()) {
      // 播放下一个出错的地址
      if (controllerViewListener != null) {
        controllerViewListener.setLoadingViewVisibility(true);
      }
    } else {
      if (controllerViewListener != null) {
        controllerViewListener
            .setErrorViewVisibility(true, getContext().getString(R.string.player_error_text_unknown));
      } else {
        Toast.makeText(getContext(), R.string.player_error_text_unknown, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Restores the views recorded by the last hideOtherViews: visible ones become VISIBLE again and
   * the others INVISIBLE.
   */
  public void showOtherViews() {
    for (View view : invisibleViews) {
      view.setVisibility(View.INVISIBLE);
    }

    for (View view : visibleViews) {
      view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 设置全屏播放模式
   *
   * @param fullscreen 是否全屏播放
   */
  public void setFullscreenMode(boolean fullscreen) {
    isFullscreen = fullscreen;
    if (fullscreen) {
      // The sizes are captured before the layout params are switched to MATCH_PARENT below, so the
      // exit path can restore them.
      mWidth = getWidth();
      mHeight = getHeight();
      mParentLayoutParams = ((ViewGroup) getParent()).getLayoutParams();
      mParentWidth = mParentLayoutParams.width;
      mParentHeight = mParentLayoutParams.height;

      // The flags are saved before FLAG_FULLSCREEN is added, so exiting can write back the whole
      // previous set.
      WindowManager.LayoutParams attr = (((Activity) getContext())).getWindow().getAttributes();
      flags = attr.flags;

      ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
      ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

      ViewGroup.LayoutParams params = getLayoutParams();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      setLayoutParams(params);

      // The parent is stretched too, since a match-parent child cannot grow past a parent with a
      // fixed size.
      ViewGroup.LayoutParams parentParams = ((ViewGroup) getParent()).getLayoutParams();
      parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      ((ViewGroup) getParent()).setLayoutParams(parentParams);

      hideOtherViews();
    } else {
      if (mParentLayoutParams != null) {
        WindowManager.LayoutParams attrs = (((Activity) getContext())).getWindow().getAttributes();
        // Restores the saved flags, clears FLAG_LAYOUT_NO_LIMITS and forces portrait, whatever the
        // orientation was before fullscreen.
        attrs.flags = flags;
        (((Activity) getContext())).getWindow().setAttributes(attrs);
        (((Activity) getContext())).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        (((Activity) getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        setLayoutParams(params);
        mParentLayoutParams.width = mParentWidth;
        mParentLayoutParams.height = mParentHeight;
        ((ViewGroup) getParent()).setLayoutParams(mParentLayoutParams);

        showOtherViews();
      }
    }
    // The listener is told the new mode on both paths, even when the exit path did nothing.
    if (playbackEventListener != null) {
      playbackEventListener.onFullscreen(isFullscreen);
    }
  }

  /**
   * The overlay is inflated without attaching to this view, then added centred. Its 0–100 progress
   * range serves for both volume and brightness.
   */
  private void addVolumeBrightnessView() {
    mVolumeBrightnessView = LayoutInflater.from(getContext())
      .inflate(R.layout.volume_brightness_view, this, false);
    mBackgroundView = (ImageView)
      mVolumeBrightnessView.findViewById(R.id.iv_bg);
    mProgressBar = (ProgressBar)
      mVolumeBrightnessView.findViewById(R.id.progress_bar);
    mProgressBar.setMax(100);
    mProgressBar.setProgress(0);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
      Gravity.CENTER);
    addView(mVolumeBrightnessView, params);
  }

  private void hideOtherViews() {
    visibleViews.clear();
    invisibleViews.clear();

    // The walk starts at the first child of the activity's content frame.
    ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow()
      .getDecorView().findViewById(android.R.id.content);

    View mContentView = contentView.getChildAt(0);

    hideOtherViews(mContentView);
  }

  /**
   * Player and controller views are skipped together with their whole subtree, and GONE views are
   * skipped. Non-empty view groups are searched, while leaves and empty groups are recorded and
   * set to GONE, so the containers holding the player stay visible.
   */
  private void hideOtherViews(View view) {
    if (view instanceof VhuyaPlayerView
      || view instanceof PlayerView
      || view instanceof MediaPlayerView
      || view instanceof ControllerView) {
      return;
    }
    if (view.getVisibility() == View.GONE) {
      return;
    }
    if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
      int childNum = ((ViewGroup) view).getChildCount();
      for (int i = 0; i < childNum; i++) {
        View v = ((ViewGroup) view).getChildAt(i);
        hideOtherViews(v);
      }
    } else {
      if (view.getVisibility() == View.VISIBLE) {
        visibleViews.add(view);
      } else {
        invisibleViews.add(view);
      }
      view.setVisibility(View.GONE);
    }
  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Only the first press counts; key repeats and releases fall through to the default handling.
    final boolean uniqueDown = event.getRepeatCount() == 0
      && event.getAction() == KeyEvent.ACTION_DOWN;

    if (uniqueDown) {
      // Headset hook, play/pause and space toggle between pause and play according to the current
      // player state.
      if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE) {
        if (playerController.isPlaying()) {
          playerController.pausePlay();
        } else {
          playerController.play();
        }
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
        playerController.play();
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
        playerController.pausePlay();
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
        || keyCode == KeyEvent.KEYCODE_CAMERA) {
        // Volume, mute and camera keys are passed to the default handling so the system still acts
        // on them.
        return super.dispatchKeyEvent(event);
      } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        // Back leaves fullscreen, through the controller view when there is one. Outside
        // fullscreen it stops playback if playing and finishes the activity.
        if (isFullscreen) {
          if (controllerViewListener != null) {
            controllerViewListener.setFullscreen(!isFullscreen);
          } else {
            setFullscreenMode(!isFullscreen);
          }
          return true;
        } else {
          if (playerController.isPlaying()) {
            playerController.stopPlay();
          }
          ((Activity) getContext()).finish();
          return true;
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    if (controllerViewListener != null) {
      controllerViewListener.toggleControllerVisibility();
    }
    // Returning false leaves the trackball event unconsumed after the controls are toggled.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (mGestureDetector.onTouchEvent(ev))
      return true;

    // 处理单击、双击及手势结束
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Example: a press at t=0 makes count 1 and toggles the controls. A press at t=200 makes
        // count 2, and 200 < 300 toggles fullscreen. A press at t=400 is more than 300 ms after
        // the first, so count restarts at 1 and toggles the controls again.
        if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
          count = 0;
        }
        count++;
        if (count == 1) {
          if (controllerViewListener != null) {
            controllerViewListener.toggleControllerVisibility();
          }
          firstClick = System.currentTimeMillis();
        } else if (count == 2) {
          lastClick = System.currentTimeMillis();
          if (lastClick - firstClick < 300) {
            if (controllerViewListener != null) {
              controllerViewListener.setFullscreen(!isFullscreen);
            } else {
              setFullscreenMode(!isFullscreen);
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP :
        // Lifting the finger ends any volume or brightness swipe.
        endGesture();
        break;
    }

    return true;
  }

  private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // The start point comes from the down event, so percent measures the whole swipe from where
      // it began. Because the baseline is fixed, repeated scroll calls do not add up. A swipe
      // counts as vertical only when its vertical step is more than three times its horizontal
      // step.
      float mOldX = e1.getX(),mOldY = e1.getY();
      int y = (int) e2.getY();
      if (Math.abs(distanceY) > 3 * Math.abs(distanceX)) {
        Display disp = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        int windowWidth = disp.getWidth();
        int windowHeight = disp.getHeight();

        // Example: on a 1000 px tall window a swipe 250 px upward gives percent 250 / 500 = 0.5,
        // and a downward swipe gives a negative value. Swipes in the middle third are ignored.
        if (mOldX > windowWidth * 2.0 / 3.0) {// 右边滑动
          onVolumeSlide((mOldY - y) / (windowHeight / 2));
        } else if (mOldX < windowWidth / 3.0) {// 左边滑动
          onBrightnessSlide((mOldY - y) / (windowHeight / 2));
        }
      }
      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  };

  /**
   * 手势结束
   */
  private void endGesture() {
    // Removing pending messages first keeps a single timer, which hides the overlay 500 ms after
    // the last gesture ends.
    mVolume = -1;
    mBrightness = -1f;
    mDismissHandler.removeMessages(0);
    mDismissHandler.sendEmptyMessageDelayed(0, 500);
  }

  /**
   * 滑动改变声音大小
   */
  private void onVolumeSlide(float percent) {
    if (mVolume == -1) {
      mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (mVolume < 0) {
        mVolume = 0;
      }
      // 显示
      mBackgroundView.setImageResource(R.drawable.video_volumn_bg);
      mVolumeBrightnessView.setVisibility(View.VISIBLE);
    }

    // Example: maximum 15, baseline 5, percent 0.5 gives 12.5, which is clamped to [0, 15]. The
    // volume is then set to 12 and the progress bar to 83.
    float index = percent * mMaxVolume + mVolume;
    if (index > mMaxVolume) {
      index = mMaxVolume;
    } else if (index < 0) {
      index = 0;
    }

    // 变更声音
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
    // 变更进度条
    mProgressBar.setProgress((int) (index / mMaxVolume * 100));
  }

  /**
   * 滑动改变亮度
   */
  private void onBrightnessSlide(float percent) {
    if (mBrightness < 0) {
      // A negative value (the window follows the system brightness) or 0 becomes a 0.5 baseline.
      mBrightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
      if (mBrightness <= 0.00f)
        mBrightness = 0.50f;
      if (mBrightness < 0.01f)
        mBrightness = 0.01f;
      // 显示
      mBackgroundView.setImageResource(R.drawable.video_brightness_bg);
      mVolumeBrightnessView.setVisibility(View.VISIBLE);
    }
    WindowManager.LayoutParams lpa = ((Activity)getContext()).getWindow().getAttributes();
    // Example: baseline 0.4 with percent 0.5 gives 0.9. The result is clamped to [0.01, 1] so the
    // screen never goes fully dark.
    lpa.screenBrightness = mBrightness + percent;
    if (lpa.screenBrightness > 1.0f) {
      lpa.screenBrightness = 1.0f;
    } else if (lpa.screenBrightness < 0.01f) {
      lpa.screenBrightness = 0.01f;
    }
    ((Activity)getContext()).getWindow().setAttributes(lpa);
    // 变更进度条
    mProgressBar.setProgress((int) (lpa.screenBrightness * 100));
  }

  /**
   * Created with the no-argument constructor, so it uses the looper of the thread that builds the
   * view. Message 0 hides the volume and brightness overlay.
   */
  private Handler mDismissHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          mVolumeBrightnessView.setVisibility(View.GONE);
          break;

        default:
          break;
      }
    }
  };
}

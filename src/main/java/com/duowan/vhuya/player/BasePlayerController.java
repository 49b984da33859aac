/*
 * Plays videos through a PlayerListener, with an optional ControllerViewListener for the on-screen
 * controls, and keeps the shared selection state: the rate list, the chosen rate, the URL index
 * inside that rate, and the current URL and video ID. playVideo fetches a playback model from
 * VideoApi. With a controller view present, the callback hands the rates and cover image to the
 * view. Without one, it plays the first rate's first URL directly. changeVideoRate and playNextUrl
 * then pick URLs from the chosen rate. The stats reports only fire once playVideo has recorded a
 * video ID.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.duowan.vhuya.http.VhuyaConnect;
import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.duowan.vhuya.stats.VhuyaStats;
import com.duowan.vhuya.video.VideoApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class BasePlayerController {

  // 当前视频播放倍率列表
  public List<VideoPlaybackModel.PlaybackRateModel> rates;
  // 当前播放地址索引
  public int mCurrentUrlIndex = 0;
  // 当前播放倍率
  public VideoPlaybackModel.PlaybackRateModel mCurrentPlaybackRate;
  public Activity activity;
  // 播放视频地址
  private String mUrl;
  // 播放视频ID
  private String mVideoId;

  public PlayerListener mPlayerListener;

  public ControllerViewListener mControllerViewListener;

  public BasePlayerController(Activity activity,
          PlayerListener playerListener,
          ControllerViewListener controllerViewListener) {
    this.activity = activity;
    this.mPlayerListener = playerListener;
    this.mControllerViewListener = controllerViewListener;
  }

  /**
   * A null or empty appId reports failure and skips stats setup. The listener must not be null on
   * either path.
   */
  public void initialize(String appId, OnInitializedListener listener) {
    if (TextUtils.isEmpty(appId)) {
      listener.onInitializationFailure("appId can not be empty");
    } else {
      // 初始化视频统计解析包
      VhuyaStats.init(activity, appId);
      listener.onInitializationSuccess();
    }
  }

  /**
   * 视频是否正在播放
   */
  public boolean isPlaying() {
    return mPlayerListener.isPlaying();
  }

  /**
   * 播放视频
   */
  public void play() {
    if (mPlayerListener != null) {
      mPlayerListener.start();
    }
  }

  /**
   * 暂停播放
   */
  public void pausePlay() {
    if (mPlayerListener != null) {
      mPlayerListener.pause();
    }
  }

  /**
   * 停止播放
   */
  public void stopPlay() {
    if (mPlayerListener != null) {
      mPlayerListener.stop();
    }
  }

  public void releasePlayer() {
    if (mPlayerListener != null) {
      mPlayerListener.releasePlayer();
    }
  }

  /**
   * 设置全屏
   */
  public void fullscreen(boolean fullscreen) {
    if (mPlayerListener != null) {
      mPlayerListener.fullscreen(fullscreen);
    }
  }

  /**
   * 使用视频ID播放
   *
   * @param vid 视频ID
   */
  public void playVideo(String vid) {
    if (TextUtils.isEmpty(vid)) {
      return;
    }
    // A repeat call with the same non-empty ID, once a URL is known, resumes instead of fetching
    // again.
    if (!TextUtils.isEmpty(mVideoId) && vid.equals(mVideoId) && !TextUtils.isEmpty(mUrl)) {
      resumePlay();
    } else {
      mVideoId = vid;
      // Clearing the rate makes the next changeVideoRate call apply even if its task ID matches
      // the previous video's rate.
      mCurrentPlaybackRate = null;
      getVideoPlayback(vid, new VideoApi.VideoPlaybackListener() {
        @Override
        public void callback(VideoPlaybackModel videoPlaybackModel) {
          if (videoPlaybackModel != null) {
            rates = videoPlaybackModel.getItems();
            if (rates != null && rates.size() > 0) {
              // 初始化
              mCurrentUrlIndex = 0;

              // On this path mUrl is left unchanged and nothing is played here; the view receives
              // the rate list and the cover is loaded in the background.
              if (mControllerViewListener != null) {
                loadImageFromUrl(videoPlaybackModel.getCover());
                mControllerViewListener.setVideoRate(rates);
              } else {
                // mCurrentPlaybackRate stays null on this path, so a later playNextUrl returns
                // false and no fallback URL is tried.
                mUrl = rates.get(mCurrentUrlIndex).getTranscode().getUrls().get(0);
                playUrlVideo();
              }
            }
          }
        }
      });
    }
  }

  /**
   * 使用视频URL地址播放
   *
   * @param url 视频播放地址
   */
  public void playUrl(String url) {
    // A new or different URL reloads the player; the same URL resumes.
    if (TextUtils.isEmpty(mUrl) || !url.equals(mUrl)) {
      mUrl = url;
      playUrlVideo();
    } else {
      resumePlay();
    }
  }

  /**
   * If the player is already in a playback state it only restarts; otherwise mUrl is handed to the
   * player again to reload.
   */
  private void resumePlay() {
    if (mPlayerListener.isInPlaybackState()) {
      play();
    } else {
      playUrlVideo();
    }
  }

  private void playUrlVideo() {
    if (mPlayerListener != null) {
      mPlayerListener.setVideoPath(mUrl);
    }
  }

  /**
   * 改变视频播放倍率
   */
  public void changeVideoRate(final VideoPlaybackModel.PlaybackRateModel videoRate) {
    // Selecting the rate that is already chosen (same task ID) does nothing. Otherwise playback
    // switches to that rate's first URL.
    if (mPlayerListener != null
        && (mCurrentPlaybackRate == null
        || !videoRate.getTaskId().equals(mCurrentPlaybackRate.getTaskId()))) {
      mCurrentUrlIndex = 0;
      mCurrentPlaybackRate = videoRate;
      mUrl = mCurrentPlaybackRate.getTranscode().getUrls().get(mCurrentUrlIndex);
      mPlayerListener.changeVideoRate(mUrl);
    }
  }

  /**
   * 播放下一个同倍率视频地址
   *
   * @return true 还有可播放的视频地址 false 表示没有可用的视频地址
   */
  public boolean playNextUrl() {
    boolean hasNextUrl = false;
    // Example: the chosen rate has 3 URLs and the index is 0. The first call moves to 1 and
    // returns true, the second moves to 2 and returns true, and the third moves to 3, which is not
    // below the size, so it returns false. The index stays incremented even when false is
    // returned.
    if (rates == null || rates.size() == 0 || mCurrentPlaybackRate == null) {
      hasNextUrl = false;
    } else if (mCurrentPlaybackRate != null) {
      mCurrentUrlIndex ++;
      if (mCurrentPlaybackRate.getTranscode().getUrls().size() > mCurrentUrlIndex) {
        if (mPlayerListener != null) {
          mUrl = mCurrentPlaybackRate.getTranscode().getUrls().get(mCurrentUrlIndex);
          mPlayerListener.changeVideoRate(mUrl);
          hasNextUrl = true;
        }
      }
    }

    return hasNextUrl;
  }

  public void getVideoPlayback(String vid, VideoApi.VideoPlaybackListener videoPlaybackListener) {
    VideoApi.getInstance().getVideoPlayback(vid, videoPlaybackListener);
  }

  /**
   * 通过图片地址加载图片
   *
   * @param url 图片地址
   */
  public void loadImageFromUrl(final String url) {
    // The decoded bitmap goes to the view from inside this runnable, not reposted elsewhere.
    // decodeStream yields null for undecodable data, and that null is passed on as is. Any
    // exception is only printed, and the connection is always disconnected.
    VhuyaConnect.execute(new Runnable() {
      @Override
      public void run() {
        HttpURLConnection conn = null;
        try {
          URL imageUrl = new URL(url);
          conn = VhuyaConnect.createConnection(imageUrl, "GET");

          Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
          if (mControllerViewListener != null) {
            mControllerViewListener.setThumbnailImageBitmap(bitmap);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
      }
    });
  }

  /**
   * 统计视频加载事件
   */
  public void reportVideoLoading() {
    // Only playVideo sets mVideoId, so after playUrl alone nothing is reported.
    if (!TextUtils.isEmpty(mVideoId)) {
      VhuyaStats.onVideoLoading(mVideoId);
    }
  }

  /**
   * 统计视频正在播放事件
   */
  public void reportVideoPlaying() {
    if (!TextUtils.isEmpty(mVideoId)) {
      VhuyaStats.onVideoPlaying(mVideoId);
    }
  }
}

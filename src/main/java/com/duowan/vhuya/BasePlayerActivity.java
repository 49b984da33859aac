/*
 * Base activity that plays a video from either a direct URL or an app id plus video id, through a
 * PlayerController created together with its view. onCreate builds the view with createView first,
 * then takes the source from saved state or the launching intent, and finishes when it finds
 * neither a URL nor both ids. The lifecycle callbacks map to controller calls: start begins
 * playback, resume plays, pause pauses, stop stops and destroy releases. The playback event
 * callbacks are empty hooks for subclasses.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.listener.PlaybackEventListener;
import com.duowan.vhuya.player.MediaPlayerView;
import com.duowan.vhuya.player.PlayerController;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.player.VhuyaPlayerView;
import com.duowan.vhuya.util.LogUtil;

public class BasePlayerActivity extends Activity implements PlaybackEventListener {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_VID = "vid";
    public static final String EXTRA_URL = "url";
    public PlayerController playerController;
    public String appId;
    public String vid;
    public String url;

    /**
     * Each of the three builders makes a new player view, registers this activity for its events,
     * and replaces playerController with one bound to that view. Only the view built last is
     * controlled.
     */
    public View getPlayerView() {
        PlayerView playerView = new PlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView);
        return playerView;
    }

    public View getMeidaPlayerView() {
        MediaPlayerView playerView = new MediaPlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView);
        return playerView;
    }

    public View getVhuyaPlayerView() {
        VhuyaPlayerView playerView = new VhuyaPlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView);
        return playerView;
    }

    /**
     * Overrides must call one of the view builders, because onStart, onResume, onPause and onStop
     * use playerController without a null check.
     */
    public void createView(Bundle savedInstanceState) {
        setContentView(getPlayerView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createView(savedInstanceState);

        if (savedInstanceState != null) {
            appId = savedInstanceState.getString(EXTRA_APP_ID);
            vid = savedInstanceState.getString(EXTRA_VID);
            url = savedInstanceState.getString(EXTRA_URL);
        } else if ((getIntent().hasExtra(EXTRA_APP_ID) && getIntent().hasExtra(EXTRA_VID)) || getIntent().hasExtra(EXTRA_URL)) {
            appId = getIntent().getStringExtra(EXTRA_APP_ID);
            vid = getIntent().getStringExtra(EXTRA_VID);
            url = getIntent().getStringExtra(EXTRA_URL);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A nonempty URL takes precedence over the ids. Otherwise the controller is initialized
        // with the app id, and the video plays only once initialization succeeds; a failure is
        // only logged.
        if (!TextUtils.isEmpty(url)) {
            playerController.playUrl(url);
        } else if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(vid)) {
            playerController.initialize(appId, new OnInitializedListener() {
                @Override
                public void onInitializationFailure(String reason) {
                    LogUtil.log(reason);
                }

                @Override
                public void onInitializationSuccess() {
                    playerController.playVideo(vid);
                }
            });
        } else {
            LogUtil.log("url can not be empty");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.pausePlay();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_APP_ID, appId);
        outState.putString(EXTRA_VID, vid);
        outState.putString(EXTRA_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerController.stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerController != null)
            playerController.releasePlayer();
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
    }
}

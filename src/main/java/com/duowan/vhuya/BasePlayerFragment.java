/*
 * Fragment version of the base player. onCreateView builds a PlayerView with its PlayerController,
 * onActivityCreated reads a URL or an app id and video id from saved state or the fragment
 * arguments, and onStart begins playback. When no source is found, the host activity is finished
 * rather than the fragment being removed. Pause, resume and stop map to the controller as in the
 * activity, but the player is released in onDestroyView, so a recreated view gets a new controller
 * from onCreateView.
 */
package com.duowan.vhuya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.listener.PlaybackEventListener;
import com.duowan.vhuya.player.MediaPlayerView;
import com.duowan.vhuya.player.PlayerController;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.player.VhuyaPlayerView;
import com.duowan.vhuya.util.LogUtil;

public class BasePlayerFragment extends Fragment implements PlaybackEventListener {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_VID = "vid";
    public static final String EXTRA_URL = "url";
    public PlayerController playerController;
    public String appId;
    public String vid;
    public String url;

    /**
     * Subclasses can return getMeidaPlayerView or getVhuyaPlayerView instead. Whichever builder
     * runs last owns playerController.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getPlayerView();
    }

    /**
     * Registers this fragment for playback events and replaces playerController with one bound to
     * the new view, using the host activity as the context.
     */
    public View getPlayerView() {
        PlayerView playerView = new PlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView);
        return playerView;
    }

    public View getMeidaPlayerView() {
        MediaPlayerView playerView = new MediaPlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView);
        return playerView;
    }

    public View getVhuyaPlayerView() {
        VhuyaPlayerView playerView = new VhuyaPlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView);
        return playerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state is read before the arguments, so the values kept by onSaveInstanceState take
        // precedence after recreation.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString(EXTRA_APP_ID);
            vid = savedInstanceState.getString(EXTRA_VID);
            url = savedInstanceState.getString(EXTRA_URL);

        } else if (getArguments() != null && (getArguments().containsKey(EXTRA_URL) || (getArguments().containsKey(EXTRA_APP_ID)) && getArguments().containsKey(EXTRA_VID))) {
            appId = getArguments().getString(EXTRA_APP_ID);
            vid = getArguments().getString(EXTRA_VID);
            url = getArguments().getString(EXTRA_URL);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback starts only after onActivityCreated has set the source. A URL is played
        // directly; otherwise the video plays only after the controller reports successful
        // initialization.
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
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playerController.pausePlay();
    }

    /**
     * All three values are stored, nulls included, so recreation restores the same source.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_APP_ID, appId);
        outState.putString(EXTRA_VID, vid);
        outState.putString(EXTRA_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        playerController.stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.play();
    }

    /**
     * Releasing here ties the player's lifetime to the view, matching onCreateView, which builds a
     * fresh player each time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

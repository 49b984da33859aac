/*
 * Operations a player view uses to drive its control overlay: attaching it next to the video view,
 * resizing it, switching its bars and its loading, thumbnail and error overlays, enabling the
 * controls, and feeding it the duration, progress, thumbnail and list of playback rates.
 * ControllerView implements it and MediaPlayerView calls it.
 */
package com.duowan.vhuya.player;

import android.graphics.Bitmap;
import android.view.View;

import com.duowan.vhuya.model.VideoPlaybackModel;

import java.util.List;

public interface ControllerViewListener {

    public void attachControllerView(View anchorView);
    
    public void detachControllerView();

    public void updateControllerLayout(int width, int height);

    public void toggleControllerVisibility();

    public void updatePausePlayButton();
    
    public void setFullscreen(boolean isFullscreen);
    
    public void setDuration(long duration);
    
    public void setProgress(int progress, int secondaryProgress);
    
    public void setControllerViewVisibility(boolean on);
    
    public void setLoadingViewVisibility(boolean on);
    
    public void setThumbnailViewVisibility(boolean on);
    
    public void setErrorViewVisibility(boolean on, String errorText);
    
    public void setControllerEnabled(boolean enabled);

    public void setThumbnailImageBitmap(Bitmap bitmap);
    
    public void setVideoRate(List<VideoPlaybackModel.PlaybackRateModel> videoRates);
}

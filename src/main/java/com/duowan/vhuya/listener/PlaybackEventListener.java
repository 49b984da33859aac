/*
 * Callbacks for playback events: pause, play, buffering percent, seek position, stop and
 * fullscreen toggling.
 */
package com.duowan.vhuya.listener;

public interface PlaybackEventListener {

	void onVideoPause();
	
	void onPlaying();
	
	void onBuffering(int percent);
	
	void onSeekTo(int current);
	
	void onVideoStop();
	
	void onFullscreen(boolean value);
}

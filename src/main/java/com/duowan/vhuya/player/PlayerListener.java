/*
 * Commands and queries a controller sends to a player view: loading a url, transport control,
 * seeking, fullscreen, state and timing.
 */
package com.duowan.vhuya.player;

public interface PlayerListener {

	void setVideoPath(String url);

	void start();

	void pause();

	void stop();

	void releasePlayer();

	void seekTo(int pos);

	void changeVideoRate(String url);

	void fullscreen(boolean full);

	boolean isPlaying();

	boolean isInPlaybackState();

	int getDuration();

	int getCurrentPosition();

}

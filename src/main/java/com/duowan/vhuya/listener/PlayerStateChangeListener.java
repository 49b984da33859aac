/*
 * Callbacks for player lifecycle stages: loading, loaded, started, ended and error.
 */
package com.duowan.vhuya.listener;

public interface PlayerStateChangeListener {

	public void onLoading();

	public void onLoaded();

	public void onVideoStarted();

	public void onVideoEnded();

	public void onError();
}

/*
 * Binds one player view and one controller view to this controller in both directions. The player
 * view gets this controller and the base class's controller-view listener, and the controller view
 * gets this controller and the base class's player listener. The two-argument constructors differ
 * only in the player view type they accept, and each creates a default ControllerView for the
 * activity.
 */
package com.duowan.vhuya.player;

import android.app.Activity;

public class PlayerController extends BasePlayerController {

	public PlayerController(Activity activity, VhuyaPlayerView playerView) {
        this(activity, playerView, new ControllerView(activity));
	}

	public PlayerController(Activity activity, PlayerView playerView) {
        this(activity, playerView, new ControllerView(activity));
	}

	public PlayerController(Activity activity, MediaPlayerView playerView) {
        this(activity, playerView, new ControllerView(activity));
	}

	/**
	 * The three-argument overloads run the same wiring after the base constructor. A null view is
	 * left unwired, and only the other side gets its references.
	 */
	public PlayerController(Activity activity, VhuyaPlayerView playerView, ControllerView controllerView) {
		super(activity, playerView, controllerView);

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }

		if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }
	}
	
	public PlayerController(Activity activity, PlayerView playerView, ControllerView controllerView) {
		super(activity, playerView, controllerView);
		
        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }
        
		if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }
	}

	public PlayerController(Activity activity, MediaPlayerView playerView, ControllerView controllerView) {
		super(activity, playerView, controllerView);

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }
        
		if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }
	}
	
}

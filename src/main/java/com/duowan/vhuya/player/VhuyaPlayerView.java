package com.duowan.vhuya.player;

import android.content.Context;

/**
 * The module's own player view. It plays through the platform MediaPlayer (HuyaPlayer), as
 * MediaPlayerView does.
 */
public class VhuyaPlayerView extends MediaPlayerView {

    public VhuyaPlayerView(Context context) {
        super(context);
    }
}

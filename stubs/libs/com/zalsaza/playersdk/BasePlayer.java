/*
 * Stand-in for the YY player engine's base: it hands the engine's events to the listener as
 * messages, on the main thread. Types: 1 playing, 2 stopped, 3 time (param1 position, param2
 * buffered, both ms), 4 paused, 5 buffering (param1 percent), 6 completed, 7 playback error,
 * 8 open error, 9 video size (param1 width, param2 height).
 */
package com.zalsaza.playersdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BasePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMessageListener listener;

    public static class MsgParams {
        public int type;
        public long param1;
        public long param2;
        public Bundle bundle;
    }

    public interface OnMessageListener {
        void handleMsg(MsgParams msgParams);
    }

    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    protected void sendMessage(int type, long param1, long param2) {
        final MsgParams msg = new MsgParams();
        msg.type = type;
        msg.param1 = param1;
        msg.param2 = param2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.handleMsg(msg);
                }
            }
        });
    }
}

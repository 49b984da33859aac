/*
 * Stand-in for Umeng's update service. It has no newer version to offer, so every check answers
 * "no update" (status 1) to the listener, later on the main thread as a network answer would.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener updateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /**
     * Only called for status 0 (an update), which this service never answers.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}

/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.duowan.vhuya.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "VhuyaPlayer";
    
    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Sends video loading and playing events to Umeng's MobclickAgent, each tagged with the appId and
 * the video id. init must run first; until then the context and appId fields are null when report
 * sends.
 */
package com.duowan.vhuya.stats;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Reports video loading and playing to the app's analytics, tagged with the appId given to init.
 */
public class VhuyaStats {
    private static Context context;
    private static String appId;

    public static void init(Activity activity, String appId) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold on to the screen after it closes.
        context = activity.getApplicationContext();
        VhuyaStats.appId = appId;
    }

    public static void onVideoLoading(String vid) {
        report("vhuya_video_loading", vid);
    }

    public static void onVideoPlaying(String vid) {
        report("vhuya_video_playing", vid);
    }

    /**
     * Builds a new map for each event with exactly two keys, appId and vid.
     */
    private static void report(String event, String vid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("vid", vid);
        MobclickAgent.onEvent(context, event, map);
    }
}

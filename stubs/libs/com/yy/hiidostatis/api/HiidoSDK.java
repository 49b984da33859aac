/*
 * Stand-in for YY's Hiido statistics SDK. It keeps in memory, instead of sending them, how often
 * each event id was counted; page resumes and pauses go nowhere.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private final Map<String, Integer> timesEvents = new HashMap<>();

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    /**
     * The start of the app's process, whose memory begins empty.
     */
    public synchronized void appStartLaunchWithAppKey(Context context, String appKey, String channel) {
        timesEvents.clear();
    }

    public synchronized void onResume(long uid, Activity activity) {
    }

    public synchronized void onPause(Activity activity, PageActionReportOption option) {
    }

    public synchronized void reportTimesEvent(long uid, String eventId) {
        Integer times = timesEvents.get(eventId);
        timesEvents.put(eventId, times == null ? 1 : times + 1);
    }

    public synchronized Map<String, Integer> getTimesEvents() {
        return Collections.unmodifiableMap(new HashMap<>(timesEvents));
    }
}

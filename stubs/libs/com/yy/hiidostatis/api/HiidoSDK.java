/*
 * Stand-in for YY's Hiido statistics SDK. It keeps what it is given in memory instead of sending
 * it: how often each event id was counted, and the launch and page resume/pause events in order.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private final Map<String, Integer> timesEvents = new HashMap<>();
    private final List<String> pageEvents = new ArrayList<>();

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
        pageEvents.clear();
        pageEvents.add("launch");
    }

    public synchronized void onResume(long uid, Activity activity) {
        pageEvents.add("resume " + activity.getClass().getSimpleName());
    }

    public synchronized void onPause(Activity activity, PageActionReportOption option) {
        pageEvents.add("pause " + activity.getClass().getSimpleName());
    }

    public synchronized void reportTimesEvent(long uid, String eventId) {
        Integer times = timesEvents.get(eventId);
        timesEvents.put(eventId, times == null ? 1 : times + 1);
    }

    public synchronized Map<String, Integer> getTimesEvents() {
        return Collections.unmodifiableMap(new HashMap<>(timesEvents));
    }

    public synchronized List<String> getPageEvents() {
        return Collections.unmodifiableList(new ArrayList<>(pageEvents));
    }
}

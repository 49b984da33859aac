/*
 * Stand-in for Baidu's push service. It keeps what the app sets: whether push works (started,
 * stopped, resumed), the api key, the quiet hours and the notification builder.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean working;
    private static String apiKey;
    private static int[] noDisturbMode;
    private static BasicPushNotificationBuilder notificationBuilder;

    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static void resumeWork(Context context) {
        working = true;
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static boolean isWorking() {
        return working;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Start hour, start minute, end hour, end minute; null until set.
     */
    public static int[] getNoDisturbMode() {
        return noDisturbMode;
    }

    public static BasicPushNotificationBuilder getDefaultNotificationBuilder() {
        return notificationBuilder;
    }
}

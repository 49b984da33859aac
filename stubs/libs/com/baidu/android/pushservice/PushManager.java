/*
 * Stand-in for Baidu's push service: a plain stand-in that takes the app's calls. No push
 * service is reached from here, so nothing arrives through it.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String key) {
    }

    public static void stopWork(Context context) {
    }

    public static void resumeWork(Context context) {
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
    }
}

/*
 * Wraps the Baidu push library. It reads a manifest meta-data value, resumes or stops push work,
 * sets a quiet window, and builds the notification style from stored alert preferences. Each
 * method is a static call that passes its result straight to PushManager. setNotificationBuilder
 * reads the preferences when it runs and fixes its choices into the builder at that moment.
 */
package com.duowan.bbs.util;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.duowan.bbs.AppPreferencesHelper;

// 百度Push相关工具
public class PushUtils {

    public static final String TAG = PushUtils.class.getSimpleName();

    /**
     * 获取百度云application中key对应的值
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        // Each failure yields null: no package entry, no meta-data bundle, or no such key.
        // GET_META_DATA is required, because without it ai.metaData is not filled.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                // getString returns null when the stored value is not a string, as with a manifest
                // meta-data value written as a number.
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    /**
     * 是否开启百度推送
     */
    public static void enablePush(Context context, boolean enable) {
        if (enable) {
            PushManager.resumeWork(context);
        } else {
            PushManager.stopWork(context);
        }
    }

    /**
     * 设置百度推送免打扰模式
     */
    public static void setNoDisturbMode(Context context, boolean noDisturbMode) {
        int startHour, startMinute;
        int endHour, endMinute;
        // When on, the quiet window runs from 00:00 to 23:59 and covers the whole day; when off,
        // an all-zero 00:00 to 00:00 window is passed.
        if (noDisturbMode) {
            startHour = 0;
            startMinute = 0;
            endHour = 23;
            endMinute = 59;
        } else {
            startHour = 0;
            startMinute = 0;
            endHour = 0;
            endMinute = 0;
        }
        PushManager.setNoDisturbMode(context.getApplicationContext(), startHour, startMinute, endHour, endMinute);
    }

    /**
     * 设置百度推送Notification样式
     */
    public static void setNotificationBuilder(Context context) {
        BasicPushNotificationBuilder definedBuilder = new BasicPushNotificationBuilder();
        // 设置点击推送后是否清除
        definedBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        // 设置小图标
        definedBuilder.setStatusbarIcon(context.getApplicationInfo().icon);

        // Branches are checked in order and the first true one wins, so the quiet flag overrides
        // voice and vibration. Voice and vibration default to true, so with nothing stored the
        // builder gets DEFAULT_ALL. With voice on and vibration off, it gets lights and sound plus
        // a one-element vibration pattern.
        if (AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert", false)) {
            // 免打扰
            definedBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS);
        } else if (AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_voice", true)
                && AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_vibration", true)) {
            // 铃声和震动
            definedBuilder.setNotificationDefaults(Notification.DEFAULT_ALL);
        } else if (AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_voice", true)) {
            // 铃声
            definedBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_SOUND);
            definedBuilder.setNotificationVibrate(new long[]{0});
        } else if (AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_vibration", true)) {
            // 震动
            definedBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_VIBRATE);
            definedBuilder.setNotificationSound(null);
        } else {
            definedBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS);
        }
        PushManager.setDefaultNotificationBuilder(context, definedBuilder);
    }
}

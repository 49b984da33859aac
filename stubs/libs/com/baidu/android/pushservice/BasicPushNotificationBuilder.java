/*
 * Stand-in for Baidu push's notification style: each setting goes into the notification that push
 * messages are shown with.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.net.Uri;

public class BasicPushNotificationBuilder {
    public final Notification notification = new Notification();

    public void setNotificationFlags(int flags) {
        notification.flags = flags;
    }

    public void setStatusbarIcon(int icon) {
        notification.icon = icon;
    }

    public void setNotificationDefaults(int defaults) {
        notification.defaults = defaults;
    }

    public void setNotificationVibrate(long[] vibrate) {
        notification.vibrate = vibrate;
    }

    public void setNotificationSound(Uri sound) {
        notification.sound = sound;
    }
}

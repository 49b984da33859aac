/*
 * Reports whether the device has a connected network, and whether that network is Wi-Fi, by asking
 * the connectivity service, reached through the app's context, for the active network.
 */
package com.duowan.bbs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duowan.bbs.AppContext;

public class NetworkUtil {
    public static boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network gives null, which reads as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}

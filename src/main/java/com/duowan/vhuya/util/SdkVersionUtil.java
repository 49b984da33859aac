package com.duowan.vhuya.util;

import android.os.Build;

public class SdkVersionUtil {
    /**
     * @return true if the device runs API 14 or later
     */
    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}

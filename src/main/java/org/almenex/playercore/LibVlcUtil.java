package org.almenex.playercore;

import android.os.Build;

public class LibVlcUtil {
    /**
     * @return true if the device runs API 18 or later
     */
    public static boolean isJellyBeanMR2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}

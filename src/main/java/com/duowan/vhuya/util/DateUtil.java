package com.duowan.vhuya.util;

import java.util.Locale;

public class DateUtil {
    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. For example, 75000 gives "01:15".
     */
    public static String formatDurationToTime(long duration) {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

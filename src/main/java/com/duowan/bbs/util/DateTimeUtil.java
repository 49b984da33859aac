/*
 * Turns a millisecond timestamp into a short label for thread listings. Under a minute it is a
 * "recently" text, and within the hour it is whole minutes ago. Otherwise it is today or yesterday
 * with a clock time, month-day and time within the current year, or a full date.
 */
package com.duowan.bbs.util;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String formatThreadTime(long time) {
        String timeText = "";
        Calendar now = Calendar.getInstance();
        long currentTime = now.getTimeInMillis();
        // A future timestamp gives a negative delta, which is under one minute and so shows as the
        // recent label.
        long delta = currentTime - time;
        if (delta < 60 * 1000L) {
            timeText = AppContext.getInstance().getString(R.string.time_recently);
        } else if (delta < 60 * 60 * 1000L) {
            // Long division floors the minutes: a delta of 150000 ms gives 2.
            timeText = AppContext.getInstance().getString(R.string.time_minutes_ago, delta / 60 / 1000L);
        } else {
            int curYear = now.get(Calendar.YEAR);
            int curMonth = now.get(Calendar.MONTH);
            int curDay = now.get(Calendar.DATE);

            // Subtracting one day lets Calendar roll over month and year, so on 1 January
            // yesterday's fields become 31 December of the previous year.
            now.add(Calendar.DATE, -1);
            int yesYear = now.get(Calendar.YEAR);
            int yesMonth = now.get(Calendar.MONTH);
            int yesDay = now.get(Calendar.DATE);

            // The same Calendar is reused for the timestamp, so today's and yesterday's fields
            // must be read before this call overwrites them.
            now.setTimeInMillis(time);
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DATE);
            Date date = now.getTime();
            if (year == curYear && month == curMonth && day == curDay) {
                timeText = AppContext.getInstance().getString(R.string.time_today) + " " + TIME_FORMAT.format(date);
            } else if (year == yesYear && month == yesMonth && day == yesDay) {
                timeText = AppContext.getInstance().getString(R.string.time_yesterday) + " " + TIME_FORMAT.format(date);
            } else if (year == curYear) {
                timeText = MONTH_DATE_FORMAT.format(date);
            } else {
                timeText = FULL_DATE_FORMAT.format(date);
            }
        }
        return timeText;
    }

}

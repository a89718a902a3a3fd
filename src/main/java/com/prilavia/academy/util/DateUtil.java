/*
 * Turns millisecond timestamps into text with SimpleDateFormat in the default locale and time
 * zone. formatRelativeTime chooses a pattern by comparing the time's calendar day with today and
 * with today minus one day. Every pattern is then printed through formatDate.
 */
package com.prilavia.academy.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times as text, in the default time zone.
 */
public class DateUtil {

    /**
     * A new formatter is made on each call, so no formatter state is shared between callers.
     */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd HH:mm", else
     * "yyyy-MM-dd HH:mm".
     */
    public static String formatRelativeTime(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 day rolls over years, so on 1 January yesterday is 31 December of the year
        // before, and sameDay still matches it.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, now)) {
            return formatDate(timeMillis, "HH:mm");
        } else if (sameDay(time, yesterday)) {
            return "昨天 " + formatDate(timeMillis, "HH:mm");
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatDate(timeMillis, "MM-dd HH:mm");
        }
        return formatDate(timeMillis, "yyyy-MM-dd HH:mm");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

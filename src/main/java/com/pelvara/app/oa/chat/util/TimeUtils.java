package com.pelvara.app.oa.chat.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Start and end of weeks and months (weeks start on Monday), in the device's time zone.
 */
public class TimeUtils {

    private static Calendar dayStart(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Monday 00:00 of the week holding the time. */
    public static long getWeekStart(long timeInMillis) {
        Calendar calendar = dayStart(timeInMillis);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int back = (dayOfWeek + 5) % 7; // Monday 0 ... Sunday 6
        calendar.add(Calendar.DAY_OF_MONTH, -back);
        return calendar.getTimeInMillis();
    }

    /** The first day of the month holding the time, 00:00. */
    public static long getMonthStart(long timeInMillis) {
        Calendar calendar = dayStart(timeInMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The first moment of the next month, so that the month is [getMonthStart, getMonthEnd). */
    public static long getMonthEnd(long timeInMillis) {
        Calendar calendar = dayStart(getMonthStart(timeInMillis));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The last {@code count} days up to today as "yyyy-MM-dd", oldest first. */
    public static List<String> getRecentDays(int count) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        List<String> days = new ArrayList<>();
        Calendar calendar = dayStart(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -(count - 1));
        for (int i = 0; i < count; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}

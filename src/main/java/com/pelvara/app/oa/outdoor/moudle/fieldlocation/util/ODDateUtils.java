/*
 * Static date helpers built on Calendar and SimpleDateFormat in the default time zone and locale.
 * They cover pattern parsing and formatting, week and month boundaries, day start and end in
 * millis, Chinese weekday names, and duration text. Most failures are printed and turned into a
 * null return, or "未知" for weekday names, instead of being thrown. Each call builds its own
 * formatter and calendar, so no formatter state is shared between calls.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期操作工具类
 */

public class ODDateUtils {
    /**
     * The patterns are public static and not final, so any reassignment changes them for every
     * caller.
     */
    public static String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static String FORMAT_DATE = "yyyy-MM-dd";
    public static String FORMAT_CHINESE_DATE = "yyyy年MM月dd日";

    public static String FORMAT_DATE_COMPACT = "yyyyMMdd";
    public static String FORMAT_YEAR_MONTH = "yyyy-MM";
    public static String FORMAT_CHINESE_YEAR_MONTH = "yyyy年MM月";
    public static String FORMAT_CHINESE_MONTH_DAY = "MM月dd日";
    public static String FORMAT_TIME = "HH:mm";

    /**
     * Unparseable text is printed and gives null.
     */
    public static Date parseDate(String datetime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the same instant as wrapping the millis in a Date, by way of a default-zone Calendar.
     */
    public static Date dateFromMillis(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        Date date = cal.getTime();
        return date;
    }

    /**
     * field is a Calendar field constant and amount may be negative. If setTime or add throws, the
     * calendar still holds the current time, and that time is returned.
     */
    public static Date addToDate(Date date, int field, int amount) {
        GregorianCalendar gc = new GregorianCalendar();
        try {
            gc.setTime(date);
            gc.add(field, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gc.getTime();
    }

    /**
     * Returns null if formatting throws.
     */
    public static String formatDate(Date date, String formatPattern) {
        String result = null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        try {
            result = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The text is parsed with fromPattern and re-emitted with toPattern. Any failure, parsing
     * included, gives null.
     */
    public static String convertDateFormat(String datetime, String fromPattern, String toPattern) {
        String result = null;
        try {
            GregorianCalendar gc = new GregorianCalendar();
            SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern);
            gc.setTime(fromFormat.parse(datetime));
            SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
            result = toFormat.format(gc.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The long is passed to Format.format as a Number and read as epoch millis. Failures are
     * logged through PelvaraLog as well as printed, and give null.
     */
    public static String formatMillis(long date, String formatPattern) {
        String result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
            result = sdf.format(date);
        } catch (Exception e) {
            PelvaraLog.error("ODDateUtils", e.getMessage() + "");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The time of day is kept; only the date moves to the Monday of the date's week.
     */
    public static Date getMonday(Date date) {
        return setWeekday(date, Calendar.MONDAY);
    }

    public static String formatMonday(Date date, String formatPattern) {
        return formatWeekday(date, formatPattern, Calendar.MONDAY);
    }

    /**
     * Like setWeekday, but returns the date formatted with formatPattern. A null date or any
     * failure gives null.
     */
    private static String formatWeekday(Date date, String formatPattern, int weekday) {
        String ret = null;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    calendar.add(Calendar.DATE, -1);
                }

                calendar.set(Calendar.DAY_OF_WEEK, weekday);
                ret = sdf.format(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A Sunday is first moved back to Saturday so it belongs to the week that began the Monday
     * before, whatever the locale's first day of week. On a Sunday, asking for MONDAY gives the
     * Monday six days earlier. The time of day is kept.
     */
    public static Date setWeekday(Date date, int weekday) {
        Date ret = null;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    calendar.add(Calendar.DATE, -1);
                }

                calendar.set(Calendar.DAY_OF_WEEK, weekday);
                ret = calendar.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes Sunday-first
     * names 0 to 6. Text that cannot be parsed returns "未知".
     */
    public static String weekdayName(String datetime, String format) {
        Calendar cal = new GregorianCalendar();
        DateFormat df = new SimpleDateFormat(format);
        try {
            cal.setTime(df.parse(datetime));
        } catch (Exception e) {
            return "未知";
        }

        switch (cal.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                return "星期日";
            case 1:
                return "星期一";
            case 2:
                return "星期二";
            case 3:
                return "星期三";
            case 4:
                return "星期四";
            case 5:
                return "星期五";
            case 6:
                return "星期六";
        }

        return "星期日";
    }

    /**
     * Uses the same Sunday-first mapping as the string variant, but from epoch millis in the
     * default time zone.
     */
    public static String weekdayName(long date) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date);
        switch (cal.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                return "星期日";
            case 1:
                return "星期一";
            case 2:
                return "星期二";
            case 3:
                return "星期三";
            case 4:
                return "星期四";
            case 5:
                return "星期五";
            case 6:
                return "星期六";
        }

        return "星期日";
    }

    /**
     * end is subtracted from begin, so the text is non-empty only when begin is at least a minute
     * later. Seconds are truncated and zero parts are omitted. For example, 90,060,000 ms gives 1
     * day with 3,660,000 left, then 1 hour with 60,000 left, then 1 minute: "1天1小时1分钟".
     */
    public static String formatDuration(long beginMillis, long endMillis) {
        long diff = beginMillis - endMillis;
        long days = diff / (1000 * 60 * 60 * 24);
        diff = diff % (1000 * 60 * 60 * 24);
        long hours = diff / (1000 * 60 * 60);
        diff = diff % (1000 * 60 * 60);
        long minutes = diff / (1000 * 60);

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days);
            sb.append("天");
        }

        if (hours > 0) {
            sb.append(hours);
            sb.append("小时");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append("分钟");
        }

        return sb.toString();
    }

    /**
     * Clears the seconds field of both instants before delegating. The result is therefore
     * measured in whole minutes, and it is non-empty only when beginMillis is the later time.
     */
    public static String formatDurationBetween(long beginMillis, long endMillis) {
        Date start = new Date(beginMillis);
        Date end = new Date(endMillis);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(start);
        startCalendar.set(Calendar.SECOND, 0); //精确到分钟，舍弃秒

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(end);
        endCalendar.set(Calendar.SECOND, 0); //精确到分钟，舍弃秒

        return formatDuration(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
    }

    /**
     * Moves to midnight on day 1 of the given date's month. A null input returns null.
     */
    public static Date getFirstDayOfMonth(Date month) {
        Date lastDate = null;

        if (month != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(month);

            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            lastDate = calendar.getTime();
        }
        return lastDate;
    }

    /**
     * Gives local midnight at the start of the timestamp's day. getDayStart gives the same instant
     * as a Date.
     */
    public static long getDayStartMillis(long timestamp) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static Date getDayStart(long timestamp) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * A lenient calendar rolls HOUR_OF_DAY 24 over to 00:00 of the following day. The result is
     * therefore the exclusive end of the day, which equals the day start plus 24 hours on days
     * without a DST change.
     */
    public static long getDayEndMillis(long timestamp) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 24);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * end is subtracted from begin, and hours are the total count, not reduced modulo 24, so they
     * can exceed 24. For example, 3,723,000 ms gives 1 hour with 123,000 left, then 2 minutes with
     * 3,000 left, then 3 seconds: "01:02:03".
     */
    public static String formatElapsedClock(long begin, long end) {
        long diff = begin - end;
        long hours = diff / (1000 * 60 * 60);
        diff = diff % (1000 * 60 * 60 * 24);
        diff = diff % (1000 * 60 * 60);
        long minutes = diff / (1000 * 60);
        diff = diff % (1000 * 60);
        long seconds = diff / 1000;

        StringBuilder sb = new StringBuilder();
        String hh, mm, ss;
        hh = (hours >= 10 ? String.valueOf(hours) : "0" + String.valueOf(hours));
        mm = (minutes >= 10 ? String.valueOf(minutes) : "0" + String.valueOf(minutes));
        ss = (seconds >= 10 ? String.valueOf(seconds) : "0" + String.valueOf(seconds));

        sb.append(hh).append(":").append(mm).append(":").append(ss);

        return sb.toString();
    }

    /**
     * 获取月份之前月份
     *
     * @param isSelectMonth
     * @param offset        前n个月
     * @return
     */
    public static String formatMonthOffset(boolean isSelectMonth, int offset) {

        // For an offset from 0 to 12, the result is the month (12 − offset) months before the
        // current one. With current month 3 and offset 11, showMonth is 1 and 3 > 1, so the year
        // stays and the month is 2. With month 1 and offset 11, the result is month 12 of the
        // previous year. Months are not zero-padded. When isSelectMonth is false only "M月" is
        // returned.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int showMonth = 12 - offset;
        int selectYear = year;
        if (month <= showMonth) {
            selectYear = year - 1;
        }
        int selectMonth = month + offset;
        if (month > showMonth) {
            selectMonth = month - showMonth;
        }

        String selectedYearMonth = selectYear + "-" + selectMonth;
        if (!isSelectMonth) {
            selectedYearMonth = selectMonth + "月";
        }

        return selectedYearMonth;
    }
}

/*
 * Calendar helpers that turn year/month/week/quarter/day values into epoch millis, read fields
 * back out of millis, and format durations. The *StartMillis and getDateMillis methods build a
 * local Calendar that keeps the current time of day, then hand it to getGmtDayStartMillis, which
 * truncates to midnight GMT. getDayOfYearMillis builds directly in GMT instead. The field readers
 * and getDayStart/getWeekStart/getMonthStart work in the default time zone. Week logic sets Monday
 * as the first day, and getWeekOfYear relies on getLastWeekOfYear for late-December dates.
 * getDateField selects a reader by the YEAR/MONTH/DAY/WEEK constants.
 */
package com.pelvara.app.oa.crm.utils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static long getGmtDayStartMillis(Date date) {
        // The pattern writes the literal 00:00:00 and Z. Formatting and then re-parsing in GMT
        // therefore yields midnight GMT of the instant's GMT calendar date. That date can be one
        // day off the local date: for example, 07:00 on Jan 1 at UTC+8 becomes midnight of Dec 31
        // GMT. A parse failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            date = sdf.parse(sdf.format(date));
            PelvaraLog.error("Time", DateUtils.formatDateTimeMillis(date.getTime()));
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取当前周的开始时间
     */
    public static long getWeekStartMillis(int year, int weekOfYear) {
        // Starts from Jan 1 of the year. Week 1 returns Jan 1 itself, not its Monday. Later weeks
        // add weekOfYear-1 weeks and then move back to that week's Monday. For example, 2024 week
        // 3 gives Jan 1 + 2 weeks = Jan 15, which is already a Monday.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar = (Calendar) calendar.clone();
        if (weekOfYear > 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, weekOfYear - 1);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        }
        return getGmtDayStartMillis(calendar.getTime());
    }

    /**
     * 获取当前月的开始时间
     */
    public static long getMonthStartMillis(int year, int month) {
        // month is 0-based, so 0 is January. The result is midnight GMT of the first of that
        // month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return getGmtDayStartMillis(calendar.getTime());
    }

    /**
     * 获取当前季度的开始时间
     */
    public static long getQuarterStartMillis(int year, int quarter) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        int month = 0;
        switch (quarter) {
            // Because default sits with case 1, any quarter outside 2–4 maps to January. Quarter
            // 3, for example, sets month 6, which is July.
            default:
            case 1:
                month = Calendar.JANUARY;
                break;
            case 2:
                month = Calendar.JANUARY + 3;
                break;
            case 3:
                month = Calendar.JANUARY + 6;
                break;
            case 4:
                month = Calendar.JANUARY + 9;
                break;
        }
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return getGmtDayStartMillis(calendar.getTime());
    }


    /**
     * 获取当前日期开始时间
     */
    public static long getDateMillis(int year, int month, int day) {
        // month is 0-based. The calendar is lenient, so an out-of-range day rolls over: (2024, 1,
        // 30) becomes Mar 1.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return getGmtDayStartMillis(calendar.getTime());
    }

    /**
     * 获取当前GMT时间某天开始时间
     *
     * @param year      年份
     * @param dayOfYear 以1-365表示的某天
     */
    public static long getDayOfYearMillis(int year, int dayOfYear) {
        // The calendar is built in GMT, so the zeroed fields give midnight GMT directly without
        // the format round trip. A dayOfYear past the year's end rolls into the next year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        //设置为00:00:00
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取指定年份下最后一周的周次
     *
     * @param year 年份
     * @return 周次
     */
    public static Integer getLastWeekOfYear(int year) {
        String dateFmt = "yyyy-MM-dd HH:mm:SS";
        SimpleDateFormat format = new SimpleDateFormat(dateFmt);
        String datetime = year + "-12-31 00:00:00";
        Date date;
        // 53 is returned unchanged if parsing fails.
        int week = 53;
        //计算日历周周次
        try {
            date = format.parse(datetime);
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.setTime(date);
            week = cal.get(Calendar.WEEK_OF_YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //如果不足一周，则取上一周
        if (week == 1) {
            datetime = year + "-12-24 00:00:00";
            try {
                date = format.parse(datetime);
                Calendar cal = Calendar.getInstance();
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.setTime(date);
                week = cal.get(Calendar.WEEK_OF_YEAR) + 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return week;
    }

    /**
     * 获取指定日期是以年为单位，第几天
     */
    public static int getDayOfYear(int year, int month, int day) {
        // month is 0-based. The day of the year comes from the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取指定日期是以年为单位，第几天
     */
    public static int getDayOfYear(long startTimeInMillis) {
        Date date = new Date(startTimeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * 获取指定日期是以年为单位，第几周
     */
    public static int getWeekOfYear(long startTimeInMillis) {
        Date date = new Date(startTimeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);

        // A December date that Calendar places in week 1 is reported as the last week of its own
        // year instead. This keeps week numbers increasing within a year.
        if (week == 1 && month == 11) {
            week = getLastWeekOfYear(year);
        }
        return week;
    }

    /**
     * 获取指定日期的月份(0-11)
     */
    public static int getMonthOfYear(long startTimeInMillis) {
        Date date = new Date(startTimeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 获取指定日期是那个季度
     */
    public static int getQuarter(long startTimeInMillis) {
        // month is 0-based: 0–2 is quarter 1, 3–5 is quarter 2, 6–8 is quarter 3 and 9–11 is
        // quarter 4. Month 8 (September), for example, gives 3.
        int returnInt;
        int month = getMonthOfYear(startTimeInMillis);
        if (month <= 2) {
            returnInt = 1;
        } else if (month <= 5) {
            returnInt = 2;
        } else if (month <= 8) {
            returnInt = 3;
        } else {
            returnInt = 4;
        }
        return returnInt;
    }

    /**
     * 获取指定时间是哪个年
     */
    public static int getYear(long startTimeInMillis) {
        Date date = new Date(startTimeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static final int YEAR = 1;       // 年
    public static final int MONTH = 2;      // 月
    public static final int DAY = 3;        // 日
    public static final int WEEK = 4;       // 周

    /**
     * 获取字段值
     */
    public static int getDateField(int field, long startTimeInMillis) {
        if (field == YEAR) {
            return getYear(startTimeInMillis);
        } else if (field == MONTH) {
            // MONTH is returned 1-based here, unlike getMonthOfYear. Any field other than the four
            // constants throws IllegalArgumentException.
            return getMonthOfYear(startTimeInMillis) + 1;
        } else if (field == DAY) {
            return getDayOfYear(startTimeInMillis);
        } else if (field == WEEK) {
            return getWeekOfYear(startTimeInMillis);
        } else {
            throw new IllegalArgumentException("获取数据类型错误,field必须是年/月/日/星期");
        }
    }

    /**
     * 获取当前月最大天数
     */
    public static int getMaxDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the time and day, so only the year and the 0-based month decide the
        // result. (2024, 1) returns 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前时间某月的第几天
     */
    public static int getDayOfMonth(long startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前时间是周几
     */
    public static int getDayOfWeek(long startTimeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(startTimeInMillis);
        // The result is the Calendar constant, SUNDAY = 1 through SATURDAY = 7, whatever the first
        // day of the week is set to.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 当前时间是否每月第一天
     */
    public static boolean isFirstDayOfMonth(long startTimeInMillis) {
        Date date = new Date(startTimeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

    public static String getMonthDayString(int year, int dayOfYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The time of day is taken from the current time. The month-day string comes from
        // DateUtils.formatWithPattern.
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        return DateUtils.formatWithPattern(calendar.getTimeInMillis(), "MM-dd");
    }

    public static long parseDateTime(String timeStr) {
        long timeInMillis = 0;
        // The string is parsed in the default time zone. Any ParseException is logged and 0 is
        // returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(timeStr);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    public static String formatDuration(int second) {
        String duration = "00:00";
        // Zero or negative seconds give "00:00".
        if (second <= 0) {
            return duration;
        }
        int secondRemind = 0;
        int minute = 0;
        int hour = 0;
        int minuteRemind = 0;
        String minuteStr = "";
        String secondStr = "";
        String hourStr = "";
        minute = second / 60;
        // Under one hour the result is mm:ss, and 3599 gives "59:59". From one hour up it is
        // hh:mm:ss: 3725 gives hour 1, minute 2, remainder 5, so "01:02:05". Above 99 hours
        // (360000 seconds and up) the result is fixed at "99:59:59".
        if (minute < 60) {
            secondRemind = second % 60;
            minuteStr = padTwoDigits(minute);
            secondStr = padTwoDigits(secondRemind);
            duration = minuteStr + ":" + secondStr;
        } else {
            hour = minute / 60;
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            minuteRemind = second - hour * 3600 - minute * 60;
            hourStr = padTwoDigits(hour);
            minuteStr = padTwoDigits(minute);
            secondStr = padTwoDigits(minuteRemind);
            duration = hourStr + ":" + minuteStr + ":" + secondStr;
        }
        return duration;
    }

    public static String padTwoDigits(int num) {
        // Only 0–9 gain a leading zero. 7 gives "07", 123 gives "123", and negatives are left
        // unchanged.
        return (num >= 0 && num < 10) ? "0" + Integer.toString(num) : num + "";
    }

    /**
     * 获取指定某年总天数
     */
    public static int getDaysInYear(long startTimeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(startTimeInMillis);
        int year = calendar.get(Calendar.YEAR);
        // This is the Gregorian leap rule: 2024 and 2000 give 366, while 1900 and 2023 give 365.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            return 366;
        } else {
            return 365;
        }
    }

    /**
     * 获取某月最大天数
     */
    public static int getDaysInMonth(long startTimeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(startTimeInMillis);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取某天开始时间
     */
    public static long getDayStart(long dayTimeInMillis) {
        // The result is local midnight in the default time zone, not GMT.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayTimeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当前星期开始时间
     */
    public static long getWeekStart(long dayTimeInMillis) {
        // DAY_OF_WEEK is resolved within the Monday-first week, so a Sunday moves back six days to
        // the preceding Monday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayTimeInMillis);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return getDayStart(calendar.getTimeInMillis());
    }

    /**
     * 获取当前月开始时间
     */
    public static long getMonthStart(long dayTimeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayTimeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // clear() discards the time of day and the other fields, so only the year, the month and
        // day 1 define the result. getDayStart then returns local midnight.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return getDayStart(calendar.getTimeInMillis());
    }
}

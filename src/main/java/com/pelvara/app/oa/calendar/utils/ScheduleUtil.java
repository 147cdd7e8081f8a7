/*
 * Date arithmetic and formatting helpers for the calendar. They are built on java.util.Calendar in
 * the device's default time zone, except startOfDayGmt8, which uses a fixed UTC+8 day. Weekdays
 * come in two forms: getWeekdayIndex returns a Monday-first index 1 to 7 used by the weekly
 * recurrence methods, while getWeekdayName takes Calendar's Sunday-first DAY_OF_WEEK constants.
 * Text output uses Chinese date labels.
 */
package com.pelvara.app.oa.calendar.utils;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Schedule util
 */

public class ScheduleUtil {

    /**
     * Calendar adds calendar days, so across a daylight-saving change the result keeps the
     * wall-clock time instead of adding a fixed 24 hours; a negative count moves back.
     */
    public static long addDays(long start, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * 每周
     */
    public static long nextWeeklyOccurrence(int reminderType, long startAt, List<Integer> weekdays) {
        // weekdays is read as an ascending list of Monday-first indexes, and reminderType as the
        // repeat interval in weeks. From a start day found in the list, the step goes to the next
        // listed day; from the last listed day it wraps to the first one, reminderType weeks on.
        // Example: weekdays [1,3,5], a Friday start (5) and reminderType 2 give 7-5+1+7 = 10 days,
        // the Monday of the week after next. A start day not in the list, or an empty list, leaves
        // days at 0 and returns startAt.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startAt);
        int currentWeekday = getWeekdayIndex(startAt);
        int days = 0;
        int size = weekdays.size();
        for (int i = 0; i < size; i++) {
            if (currentWeekday == weekdays.get(i)) {
                if (i == size - 1) {
                    days = 7 - weekdays.get(i) + weekdays.get(0) + (reminderType - 1) * 7;
                } else {
                    days = (weekdays.get(i + 1) - weekdays.get(i));
                }
                break;
            }
        }

        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Unlike nextWeeklyOccurrence, the start day itself counts. The result is the first listed
     * weekday on or after the start day in the same week, else the first listed day reminderType
     * weeks later. Example: a Thursday start (4) with [2,6] moves 2 days to Saturday; a Sunday
     * start (7) with [1,3] and reminderType 1 moves 7-7+1 = 1 day. weekdays must be non-empty,
     * because the wrap case reads weekdays.get(0).
     */
    public static long nextWeekdayOccurrence(int reminderType, long startAt, List<Integer> weekdays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startAt);
        int currentWeekday = getWeekdayIndex(startAt);
        int computeToNextDay = -1;
        for (int i = 0; i < weekdays.size(); i++) {
            if (currentWeekday <= weekdays.get(i)) {
                computeToNextDay = weekdays.get(i).intValue() - currentWeekday;
                break;
            }
        }
        int value;
        if (computeToNextDay == -1) {// 到下一个星期
            value = 7 - currentWeekday + weekdays.get(0) + (reminderType - 1) * 7;
        } else {// 同一个星期
            value = computeToNextDay;
        }

        calendar.add(Calendar.DAY_OF_YEAR, value);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar clamps to the last valid day, so one month after 31 January is the last day of
     * February.
     */
    public static long addMonths(long origin, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(origin);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /**
     * One year after 29 February lands on 28 February.
     */
    public static long addYears(long origin, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(origin));
        calendar.add(Calendar.YEAR, years);
        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight, used elsewhere as a per-day key and as the base for slot indexes.
     */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight of the UTC+8 day whatever the device zone; in other zones this differs from
     * startOfDay.
     */
    public static long startOfDayGmt8(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatDateTime(long time, boolean full) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String strTime = DateUtils.formatTime(String.valueOf(time));
        String dateTime = year + "年" + month + "月" + day + "日 " + getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        if (full) {
            dateTime = dateTime + " " + strTime;
        }
        return dateTime;
    }

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(time));
    }

    public static String formatMonthDayWeekday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String weekday = getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(time)) + " " + weekday;
    }

    /**
     * 返回当前日期是星期几
     */
    public static int getWeekdayIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // 1 代表周一; 2 代表周二; 3 代表周三; 4 代表周四; 5 代表周五; 6 代表周六; 7 代表周日
        // 西方的周日为星期的开始，而我们的周一为星期的开始，所以统一处理一下。
        if (weekday == Calendar.SUNDAY) {
            weekday += 6;
        } else {
            weekday--;
        }
        return weekday;
    }

    /**
     * The returned month stays zero-based, as Calendar.MONTH gives it.
     */
    public static int[] getYearMonthDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * 12:32:41 => 12:35 12:31:09 => 12:35 12:30 => 12:30
     */
    public static long roundUpToFiveMinutes(long time) {
        return roundMinutesUp(time, 5);
    }

    /**
     * 按分钟步长计算
     */
    public static long roundMinutesUp(long time, int step) {
        // Each step-wide window (i, i+step] moves its minute up to i+step. Minute 0 and minutes
        // already on a step boundary keep their value and only lose their seconds. With step 5,
        // 12:58 becomes 13:00 through the minute-60 wrap. An hour of 24 rolls into the next day
        // because Calendar is lenient by default.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        for (int i = 0; i <= 60 - step; i += step) {
            if (minute != 0 && minute > i && minute <= i + step) {
                minute = i + step;
                if (minute >= 60) {
                    minute -= 60;
                    hour++;
                }
                break;
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 是否同一天
     * time2 须大于 time1，且相差不超过 24 小时
     */
    public static boolean isSameDayWithin24h(long time1, long time2) {
        // Because time2 is later by at most 24 hours (86,400,000 ms), equal DAY_OF_YEAR values can
        // only mean the same calendar day, so the year is never compared.
        if (time2 <= time1) {
            return false;
        }

        long diff = time2 - time1;
        if (diff > 86400000) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        return day1 == day2;
    }

    /**
     * 是否在工作时段
     */
    public static boolean isWorkingHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Both bounds are inclusive: 06:00 through 21:59 count.
        return hour >= 6 && hour <= 21;
    }

    /**
     * 获取当天的五分钟段
     * 00:00~00:05 =>0
     * 00:05~00:10 =>1
     * ......
     */
    public static int getFiveMinuteSlot(long time) {
        // Slots are 300,000 ms; 00:12 is 720,000 ms after midnight and falls in slot 2.
        return minuteSlotIndex(time, 5 * 60 * 1000);
    }

    /**
     * @param size 毫秒
     */
    public static int minuteSlotIndex(long time, long size) {
        // Counts whole slots since local midnight; the long division truncates.
        long now = time;
        long start = startOfDay(now);
        return (int) ((now - start) / size);
    }

    /**
     * Expects Calendar.DAY_OF_WEEK constants (Sunday 1 to Saturday 7), not the Monday-first index
     * from getWeekdayIndex; any other value gives an empty string.
     */
    public static String getWeekdayName(int weekday) {
        String str = "";
        if (Calendar.MONDAY == weekday) {
            str = "星期一";
        } else if (Calendar.TUESDAY == weekday) {
            str = "星期二";
        } else if (Calendar.WEDNESDAY == weekday) {
            str = "星期三";
        } else if (Calendar.THURSDAY == weekday) {
            str = "星期四";
        } else if (Calendar.FRIDAY == weekday) {
            str = "星期五";
        } else if (Calendar.SATURDAY == weekday) {
            str = "星期六";
        } else if (Calendar.SUNDAY == weekday) {
            str = "星期日";
        }
        return str;
    }
}

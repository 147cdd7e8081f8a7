/*
 * Turns epoch-millisecond timestamps, often passed as decimal strings, into display text, much of
 * it with Chinese labels, and adds weekday, day-boundary, timezone-offset and parsing helpers.
 * Many formatters return "" for empty input, parse the string to a long, and choose a pattern by
 * testing isToday, isYesterday or isThisYear in the device time zone. They then format through
 * formatWithPattern(long, String), which drives the single static dateFormat and resets its zone
 * and pattern on each call. Several other methods build a fresh SimpleDateFormat per call.
 * Formatters wrapped in try/catch hand failures to PelvaraLog and return ""; the rest let a
 * NumberFormatException reach the caller.
 */
package com.pelvara.lib.sdk.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.text.SimpleDateFormatThreadSafe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    public static Calendar calendar = Calendar.getInstance();

    /**
     * Captured once when the class loads and not refreshed by any method here.
     */
    public static long initTimeMillis = System.currentTimeMillis();

    /**
     * Shared by every call of formatWithPattern(long, String), which overwrites its zone and
     * pattern each time before formatting.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormatThreadSafe();


    /**
     * Compares calendar year, month and day in the device zone rather than a 24-hour window, so
     * 23:59 yesterday and 00:01 today differ although they are two minutes apart.
     */
    public static boolean isToday(long millis) {
        Time time = new Time();
        time.set(millis);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());
        return (thenYear == time.year)
                && (thenMonth == time.month)
                && (thenMonthDay == time.monthDay);
    }

    public static boolean isYesterday(long millis) {
        // Adds exactly 24 hours and reuses isToday: 22:00 yesterday plus 24 h lands on 22:00
        // today.
        return isToday(millis + 86400000);
    }

    public static boolean isDayBeforeYesterday(long millis){
        // The int product 172,800,000 fits in int before being added to the long.
        return isToday(millis + 86400000 * 2);
    }

    public static boolean isThisYear(long millis) {
        Time time = new Time();
        time.set(millis);

        int thenYear = time.year;
        time.set(System.currentTimeMillis());
        return (thenYear == time.year);
    }

    /**
     * 格式化指定时间戳与时间格式
     * 用法示例：
     * DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyy/MM/dd hh:mm:ss");
     *
     * @param timeMillis 时间戳
     * @param pattern    时间格式
     */
    public static String formatWithPattern(long timeMillis, String pattern) {
        // Re-read on every call so that a change of the device zone shows up in later output.
        dateFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.applyPattern(pattern);
        return dateFormat.format(timeMillis);
    }

    public static String formatRelative(String millis) {

        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            // The span is absolute, so a time five minutes in the future also gets the minutes-ago
            // text.
            long span = Math.abs(msec - System.currentTimeMillis());
            if (span <= 60 * 1000) { // 根据时间差，显示为刚刚
                formatTime = "刚刚";
            } else if (span <= 3600 * 1000) {
                // Integer division truncates: a span of 150,000 ms shows as 2 minutes.
                formatTime = (span / (60 * 1000)) + "分钟前";
            } else if (isToday(msec)) {
                // Past one hour the tiers switch to calendar checks in order: today's clock time,
                // then the yesterday label, then month-day.
                formatTime = DateUtils.formatWithPattern(msec, "H:mm");
            } else if (isYesterday(msec)) {
                formatTime = "昨天";
            } else {
                formatTime = formatWithPattern(msec, "M-d");
            }
        } catch (Exception e) {
            // Any parse or format failure is handed to PelvaraLog, and the method returns the
            // initial empty string.
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    /**
     * Same as formatRelative without the minutes tier, and each later tier includes the clock
     * time.
     */
    public static String formatRelativeWithDay(String millis) {

        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            long span = Math.abs(msec - System.currentTimeMillis());
            if (span <= 60 * 1000) { // 根据时间差，显示为刚刚
                formatTime = "刚刚";
            } else if (isToday(msec)) {
                formatTime = formatWithPattern(msec, "今天 HH:mm");
            } else if (isYesterday(msec)) {
                formatTime = formatWithPattern(msec, "昨天 HH:mm");
            } else {
                formatTime = formatWithPattern(msec, "M-d HH:mm");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    /**
     * There is no span check: today gives the clock time, yesterday its label, earlier this year
     * month-day, and other years the full padded date.
     */
    public static String formatBriefDate(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isToday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "H:mm");
            } else if (isYesterday(msec)) {
                formatTime = "昨天";
            } else if (isThisYear(msec)) {
                formatTime = formatWithPattern(msec, "M-d");
            } else {
                formatTime = formatWithPattern(msec, "yyyy-MM-dd");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    /**
     * Takes the long directly, so nothing is parsed or caught here; the String overload adds both.
     */
    public static String formatSmartTime(long msec) {
        String formatTime;

        if (isToday(msec)) {
            formatTime = DateUtils.formatWithPattern(msec, "HH:mm");
        } else if (isYesterday(msec)) {
            formatTime = DateUtils.formatWithPattern(msec, "昨天 HH:mm");
        } else if (isThisYear(msec)) {
            formatTime = formatWithPattern(msec, "M-d");
        } else {
            formatTime = formatWithPattern(msec, "yyyy-M-d");
        }
        return formatTime;
    }

    public static String formatSmartTime(String strMsec) {
        if (TextUtils.isEmpty(strMsec)) {
            return "";
        }
        String formatTime = "";
        try {
            formatTime = formatSmartTime(Long.valueOf(strMsec));
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    public static String formatChineseSmartDateTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isToday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "HH:mm");
            } else if (isYesterday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "昨天 HH:mm");
            } else if (isThisYear(msec)) {
                formatTime = formatWithPattern(msec, "M月d日 HH:mm");
            } else {
                formatTime = formatWithPattern(msec, "yyyy年M月d日 HH:mm");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    /**
     * Only the day before yesterday gets month-day. Every other date, including three days ago or
     * tomorrow, falls through to the form with the year.
     */
    public static String formatShortDate(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isToday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "HH:mm");
            } else if (isYesterday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "昨天 HH:mm");
            } else if (isDayBeforeYesterday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "M-d");
            } else {
                formatTime = formatWithPattern(msec, "yyyy-M-d");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    //同上，只显示时间
    public static String formatTimeOnly(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isToday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "HH:mm");
            } else if (isYesterday(msec)) {
                formatTime = DateUtils.formatWithPattern(msec, "昨天 HH:mm");
            } else {
                formatTime = DateUtils.formatWithPattern(msec, "HH:mm");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    public static String formatFullChineseDateTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            formatTime = formatWithPattern(msec, "yyyy年M月d日 HH:mm");
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    public static String formatDayTimeSmart(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isThisYear(msec)) {
                // The pattern has two spaces between the date and the time.
                formatTime = formatWithPattern(msec, "M-d  HH:mm");
            } else {
                formatTime = formatWithPattern(msec, "yyyy-M-d  HH:mm");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    public static String formatChineseDayTimeSmart(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        String formatTime = "";
        try {
            long msec = Long.valueOf(millis);
            if (isThisYear(msec)) {
                // The today test is nested inside the this-year test, so a date in another year
                // goes straight to the full form.
                if (isToday(msec)) {
                    formatTime = formatWithPattern(msec, "今天HH:mm");
                } else {
                    formatTime = formatWithPattern(msec, "M月d日HH:mm");
                }
            } else {
                formatTime = formatWithPattern(msec, "yyyy年M月d日HH:mm");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        return formatTime;
    }

    public static String formatChineseDate(long msec) {
        // Zero is treated as no timestamp and yields "".
        if (msec == 0) {
            return "";
        }
        return formatWithPattern(msec, "yyyy年M月d日");
    }

    public static String formatShortDateTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }

        // There is no try here, so non-numeric text throws NumberFormatException to the caller;
        // the formatters below without a try behave the same way.
        return formatWithPattern(Long.valueOf(millis).longValue(), "M-d HH:mm");
    }

    public static String formatChineseMonthDayTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }

        return formatWithPattern(Long.valueOf(millis).longValue(), "M月d日 HH:mm");
    }

    public static String formatDateTimeNoPad(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }

        return formatWithPattern(Long.valueOf(millis).longValue(), "yyyy-M-d HH:mm");
    }

    public static String formatDateTime(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }

        return formatWithPattern(Long.valueOf(millis).longValue(), "yyyy-MM-dd HH:mm");
    }

    public static String formatChineseDateTimePadded(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }


        return formatWithPattern(Long.valueOf(millis).longValue(), "yyyy年MM月dd日 HH:mm");
    }

    public static String formatDate(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        return formatWithPattern(Long.valueOf(millis).longValue(), "yyyy-MM-dd");
    }

    public static String formatDateWithPeriod(String millis) {
        // This local shadows the static calendar field and is built even when the input is empty.
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        Long times = Long.valueOf(millis);
        calendar.setTimeInMillis(times);
        String formatTimes = formatWithPattern(times.longValue(), "yyyy-MM-dd");
        // HOUR_OF_DAY runs 0–23, so hours 0–11 get the morning label and 12–23 the afternoon one.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 0 && calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            return formatTimes + " " + "上午";
        } else {
            return formatTimes + " " + "下午";
        }
    }

    public static String formatDateNoPad(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }

        return formatWithPattern(Long.valueOf(millis).longValue(), "yyyy-M-d");
    }

    public static String formatYearMonth(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        return formatWithPattern(StringUtils.toLong(millis), "yyyy-MM");
    }

    public static String formatMonthDay(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        if (millis.contains(".")) {
            // Drops any fractional part, e.g. "1500000000000.0" becomes "1500000000000", which
            // Long.valueOf would otherwise reject.
            millis = millis.substring(0, millis.indexOf('.'));
        }
        return formatWithPattern(Long.valueOf(millis).longValue(), "MM-dd");
    }

    public static String formatTime(String millis) {
        long times = Long.valueOf(StringUtils.toLong(millis));
        return formatHourMinute(times);
    }

    public static String formatHourMinute(long time) {
        return formatWithPattern(time, "HH:mm");
    }

    public static String getWeekdayShort(long time) {
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // 0–6 starting at Sunday; the clamp only guards against a negative value.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    public static String getWeekdayLong(long time) {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    public static String getWeekdayShort(String millis) {
        return getWeekdayShort(StringUtils.toLong(millis));
    }


    /**
     * Despite the parameter name, this parses a yyyy-MM-dd date string. On ParseException the
     * calendar keeps the current time, so today's weekday is returned.
     */
    public static String getWeekdayLongOfDate(String millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(millis));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekdays[index];
    }

    public static String getDayOfMonth(long time) {
        // Uses a fresh formatter in the default zone instead of the shared one.
        return new SimpleDateFormat("dd").format(time);
    }

    public static String getDayOfMonth(String millis) {
        return getDayOfMonth(StringUtils.toLong(millis));
    }


    public static String formatDateTimeMillis(long millis) {
        return formatWithPattern(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatChineseDate(String time) {
        // Pads month and day to two digits, unlike the long overload. Any failure, including
        // non-numeric text, returns "".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
        String formatData = "";
        try {
            long times = Long.parseLong(time);
            formatData = fmt.format(times);
        } catch (Exception e) {
            PelvaraLog.debug("dev", "Exception formatData == " + formatData);
            return "";
        }
        return formatData;
    }

    /*
     * 规范化时间为 年月日时分秒
     */
    public static Date normalizeDate(Long mills) {
        // Formatting to whole seconds and parsing back drops the milliseconds, e.g. a time ending
        // in .567 s comes back ending in .000 s; if parsing fails, null is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = simpleDateFormat.format(new Date(mills));
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            PelvaraLog.logException(e);
        }
        return date;
    }

    public static String formatDateTimeStandard(Long mills) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(mills));
    }

    /**
     * Chosen only for a boxed Long argument, since a primitive long call resolves to the
     * shared-formatter overload without boxing; a null argument throws when unboxed.
     */
    public static String formatWithPattern(Long mills, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(mills));
    }

    public static String formatDateWeekdayTime(String time) {
        // formatDate guards against empty input, but the weekday and time parts are still built.
        return formatDate(time) + " " + getWeekdayShort(time) + " " + formatTime(time);
    }


    /**
     * 将 time + 0.5 四舍五入取整后再除以 2
     */
    public static double roundToHalfUp(double time) {
        // new BigDecimal(double) keeps the exact binary value before HALF_UP rounding. For
        // example, 2.0 becomes 2.5, rounds to 3 and returns 1.5, while 1.2 becomes 1.7, rounds to
        // 2 and returns 1.0.
        BigDecimal bg = new BigDecimal(time + .5).setScale(0, BigDecimal.ROUND_HALF_UP);
        return bg.intValue() / 2.0;
    }


    /**
     * 将 time 四舍五入取整后再除以 2
     */
    public static double roundToHalf(double time) {
        // Rounds first, then halves: 3.0 rounds to 3 and gives 1.5, and 2.4 rounds to 2 and gives
        // 1.0; intValue keeps only the low 32 bits for very large values.
        BigDecimal bg = new BigDecimal(time).setScale(0, BigDecimal.ROUND_HALF_UP);
        return bg.intValue() / 2.0;
    }

    /**
     * 获取当前时区的原始偏移,并格式化，返回像 "+08:00" 这样的格式化时区
     *
     * @return
     */
    public static String getCurrentTimeZoneOffset() {
        // The raw offset excludes daylight saving, so the result does not change with the season.
        return formatTimezoneOffset(true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * @param withColon 时和分之间是否加冒号
     * @param offsetMillis 时区毫秒数
     */
    public static String formatTimezoneOffset(boolean withColon, int offsetMillis) {
        // Integer division drops leftover seconds. −18,000,000 ms becomes −300 minutes, flips to
        // '-' and 300, and prints as -05:00; 19,800,000 ms gives +05:30, or +0530 without the
        // colon.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }

        final StringBuilder offset = new StringBuilder(9);
        offset.append(sign);
        appendPadded(offset, 2, offsetMinutes / 60);
        if (withColon) {
            offset.append(':');
        }
        appendPadded(offset, 2, offsetMinutes % 60);
        return offset.toString();
    }

    private static void appendPadded(StringBuilder sb, int digits, int value) {
        String str = Integer.toString(value);
        // Pads with zeros up to digits but never truncates: 7 gives 07, and 123 stays 123.
        for (int i = 0; i < digits - str.length(); i++) {
            sb.append('0');
        }
        sb.append(str);
    }

    /**
     * yyyy/month/day
     */
    public static int[] getYearMonthDay(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(timeInMillis);
        // Calendar.MONTH is zero-based, so January yields 0 in the middle slot.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)};
    }


    /**
     * 获得当天0点时间
     */
    public static long getStartOfDay(long timeInMillis) {
        // Zeroing the time fields in the device zone gives local midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }


    public static long getEndOfDay(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adds a fixed 86,399,999 ms to local midnight, giving 23:59:59.999 on a 24-hour day;
        // 1000*60*60*24 is 86,400,000 and fits in int.
        return cal.getTimeInMillis() + 1000 * 60 * 60 * 24 - 1;
    }

    /**
     *
     * @param timeInMillis milliseconds
     * @return formatted string
     */
    public static String formatYearAndWeekday(long timeInMillis) {
        return formatYear(timeInMillis) + " " + getWeekdayShort(timeInMillis);
    }

    /**
     *
     * @param timeInMillis milliseconds
     * @return formatted string
     */
    public static String formatYear(long timeInMillis) {

        // A fresh formatter in the default zone, with the year suffix appended afterwards.
        String string = new SimpleDateFormat("yyyy").format(new Date(timeInMillis));

        return string + "年";

    }

    /**
     * Example: 07月10日
     * @param timeInMillis milliseconds
     * @return formatted string
     */
    public static String formatMonthDayChinese(long timeInMillis) {

        // Zero and negative timestamps both yield "".
        if (timeInMillis <= 0) {
            return "";
        }
        return formatWithPattern(timeInMillis, "MM月dd日");
    }

    public static String formatYearMonth(Long mills) {
        Date date = new Date(mills) ;
        return new SimpleDateFormat("yyyy-MM").format(date) ;
    }

    public static long parseDateToMillis(String date){
        long mills = 0l ;
        try {
            // A parse failure prints the stack trace and leaves 0, so the caller sees the same
            // value as a parse of the epoch instant in UTC.
            mills = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mills ;
    }

    public static long parseToMillis(String date,String format){
        long time = 0l;
        try {
            // An invalid pattern throws IllegalArgumentException from the constructor, which is
            // not caught; only a ParseException falls back to 0.
            time = new SimpleDateFormat(format).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}

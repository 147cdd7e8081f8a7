package com.pelvara.design.widget.calendar.common;

import java.util.Calendar;

/**
 * Date arithmetic of the calendar and the time windows the schedule and field-plan caches
 * synchronise. Months are zero-based, as in java.util.Calendar; times are in the default time
 * zone.
 */
public class CalendarUtil {

    /**
     * Weeks start on Monday.
     */
    public static final int FIRST_DAY = Calendar.MONDAY;

    private CalendarUtil() {
    }

    /**
     * From the first moment of last month to the last millisecond of next month, around now.
     */
    public static long[] calSyncStartAndEnd() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        long start = getCurrentMonthStartDay(c.getTimeInMillis());
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        long end = getCurrentMonthEndDay(c.getTimeInMillis());
        return new long[]{start, end};
    }

    /**
     * The field-plan window: the same three months around now as the schedule window.
     */
    public static long[] calPlanSyncStartAndEnd() {
        return calSyncStartAndEnd();
    }

    /**
     * Midnight at the start of the day of the given time.
     */
    public static long getTimeOfZeroInMillis(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Midnight at the start of the first day of the month of the given time.
     */
    public static long getCurrentMonthStartDay(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTimeOfZeroInMillis(timeInMillis));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * The last millisecond of the last day of the month of the given time.
     */
    public static long getCurrentMonthEndDay(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getCurrentMonthStartDay(timeInMillis));
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /**
     * Noon of the given date. Noon lies strictly inside the day, so comparing it with month
     * windows (which start at midnight and end a millisecond before the next) never hits an
     * edge.
     */
    public static long getTimeInMillisByYMD(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Position of the date in a week starting at FIRST_DAY: 0 for Monday ... 6 for Sunday.
     */
    public static int getWeekIndex(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return (c.get(Calendar.DAY_OF_WEEK) - FIRST_DAY + 7) % 7;
    }

    /**
     * {year, month, day} of the first day of the week the date lies in.
     */
    public static int[] getWeekStart(int year, int month, int day) {
        return addDays(year, month, day, -getWeekIndex(year, month, day));
    }

    /**
     * {year, month, day} of the date moved by the given number of days.
     */
    public static int[] addDays(int year, int month, int day, int days) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * {year, month} moved by the given number of months.
     */
    public static int[] addMonths(int year, int month, int months) {
        int total = year * 12 + month + months;
        return new int[]{Math.floorDiv(total, 12), Math.floorMod(total, 12)};
    }

    /**
     * {year, month, day} of today.
     */
    public static int[] today() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    public static boolean isToday(int year, int month, int day) {
        int[] t = today();
        return t[0] == year && t[1] == month && t[2] == day;
    }
}

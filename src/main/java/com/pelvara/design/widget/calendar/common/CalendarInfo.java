package com.pelvara.design.widget.calendar.common;

import android.graphics.Rect;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar date (month zero-based, as in java.util.Calendar) with the mode of the page that
 * shows it, and optionally that page's rectangle and the visible bounds it lies in. The
 * rectangles are copied in, so each info owns its own; layers built from an info move its rect as
 * they scroll.
 */
public class CalendarInfo {
    private int year;
    private int month;
    private int day;
    private CalendarMode mode;
    private Rect rect;
    private Rect borderRect;

    public CalendarInfo(int year, int month, int day) {
        this(year, month, day, CalendarMode.MONTH);
    }

    public CalendarInfo(int year, int month, int day, CalendarMode mode) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.mode = mode;
        this.rect = new Rect();
        this.borderRect = new Rect();
    }

    public CalendarInfo(Rect rect, int year, int month, int day, CalendarMode mode) {
        this(year, month, day, mode);
        if (rect != null) {
            this.rect.set(rect);
            this.borderRect.set(rect);
        }
    }

    public CalendarInfo(Rect rect, Rect borderRect, int year, int month, int day, CalendarMode mode) {
        this(rect, year, month, day, mode);
        if (borderRect != null) {
            this.borderRect.set(borderRect);
        }
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public CalendarMode getMode() {
        return mode;
    }

    public void setMode(CalendarMode mode) {
        this.mode = mode;
    }

    /**
     * The page rectangle.
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * The visible bounds the page is shown in.
     */
    public Rect getBorderRect() {
        return borderRect;
    }

    /**
     * Milliseconds of the start of this date in the default time zone.
     */
    public long getTimeInMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    public boolean isSameDay(CalendarInfo other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    public boolean isSameDay(int year, int month, int day) {
        return this.year == year && this.month == month && this.day == day;
    }

    /**
     * Key of the page this info names: a month page by year and month, a week page by the first
     * day of its week, a year page by year, a day page by its date. Two infos of the same page
     * give the same key.
     */
    public String getString() {
        CalendarMode m = mode == null ? CalendarMode.DAY : mode;
        switch (m) {
            case MONTH:
                return String.format(Locale.US, "MONTH-%d-%d", year, month);
            case YEAR:
                return String.format(Locale.US, "YEAR-%d", year);
            case WEEK: {
                int[] start = CalendarUtil.getWeekStart(year, month, day);
                return String.format(Locale.US, "WEEK-%d-%d-%d", start[0], start[1], start[2]);
            }
            default:
                return String.format(Locale.US, "DAY-%d-%d-%d", year, month, day);
        }
    }

    @Override
    public String toString() {
        return "CalendarInfo{" + year + "-" + (month + 1) + "-" + day + ", " + mode + "}";
    }
}

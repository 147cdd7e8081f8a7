package com.pelvara.design.widget.calendar.lunar;

/**
 * One solar date with its Chinese lunar date, solar term and festivals, and the short text the
 * calendar shows under the day number. Instances are shared through LunarData's cache, so a
 * holiday set on one (isHoliday, showStr) shows wherever that date is drawn.
 */
public class LunarInfo {
    public int solarYear;
    /**
     * Zero-based, as in java.util.Calendar.
     */
    public int solarMonth;
    public int solarDay;

    /**
     * Lunar year, numbered like the solar year in which it starts.
     */
    public int lunarYear;
    /**
     * 1 to 12.
     */
    public int lunarMonth;
    public int lunarDay;
    public boolean isLeapMonth;

    /**
     * e.g. "正月", "闰四月".
     */
    public String lunarMonthStr;
    /**
     * e.g. "初一", "廿三".
     */
    public String lunarDayStr;
    /**
     * Sexagenary name of the lunar year, e.g. "丙午".
     */
    public String ganZhiYear;
    /**
     * Zodiac animal of the lunar year, e.g. "马".
     */
    public String animal;
    /**
     * The solar term that falls on this date, or null.
     */
    public String solarTerm;
    /**
     * Festival of the lunar calendar on this date, or null.
     */
    public String lunarFestival;
    /**
     * Festival of the solar calendar on this date, or null.
     */
    public String solarFestival;

    /**
     * A day off, as the server's holiday list marks it.
     */
    public boolean isHoliday;
    /**
     * The text shown under the day number: a festival, else the solar term, else the lunar month
     * on its first day, else the lunar day.
     */
    public String showStr;

    @Override
    public String toString() {
        return solarYear + "-" + (solarMonth + 1) + "-" + solarDay + " " + lunarMonthStr + lunarDayStr
                + (showStr != null ? " (" + showStr + ")" : "");
    }
}

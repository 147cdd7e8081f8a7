package com.pelvara.design.widget.calendar.lunar;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

import java.util.HashMap;
import java.util.Map;

/**
 * Lunar information of solar dates, computed once per date and cached.
 * <p>
 * The lunar date comes from the platform's Chinese calendar (android.icu.util.ChineseCalendar),
 * which reckons months from astronomical new moons and solar terms in China time (UTC+8). Solar
 * terms are found here from the sun's apparent ecliptic longitude (low-precision solar theory,
 * about 0.01 degree, i.e. within a quarter of an hour): a term falls on the China-time day during
 * which the longitude passes a multiple of 15 degrees.
 */
public class LunarData {

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /**
     * Solar terms by the sun's longitude / 15 degrees, starting at 0 degrees (spring equinox).
     */
    private static final String[] SOLAR_TERMS = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
            "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};

    /**
     * Chinese year numbering of ICU: extended year 4663 is the lunar year starting in 2026.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final long DAY_MILLIS = 86400000L;
    private static final long CHINA_OFFSET_MILLIS = 8 * 3600000L;

    private static final Map<String, String> SOLAR_FESTIVALS = new HashMap<>();
    private static final Map<String, String> LUNAR_FESTIVALS = new HashMap<>();

    static {
        SOLAR_FESTIVALS.put("1-1", "元旦");
        SOLAR_FESTIVALS.put("2-14", "情人节");
        SOLAR_FESTIVALS.put("3-8", "妇女节");
        SOLAR_FESTIVALS.put("3-12", "植树节");
        SOLAR_FESTIVALS.put("4-1", "愚人节");
        SOLAR_FESTIVALS.put("5-1", "劳动节");
        SOLAR_FESTIVALS.put("5-4", "青年节");
        SOLAR_FESTIVALS.put("6-1", "儿童节");
        SOLAR_FESTIVALS.put("7-1", "建党节");
        SOLAR_FESTIVALS.put("8-1", "建军节");
        SOLAR_FESTIVALS.put("9-10", "教师节");
        SOLAR_FESTIVALS.put("10-1", "国庆节");
        SOLAR_FESTIVALS.put("12-24", "平安夜");
        SOLAR_FESTIVALS.put("12-25", "圣诞节");

        LUNAR_FESTIVALS.put("1-1", "春节");
        LUNAR_FESTIVALS.put("1-15", "元宵节");
        LUNAR_FESTIVALS.put("2-2", "龙抬头");
        LUNAR_FESTIVALS.put("5-5", "端午节");
        LUNAR_FESTIVALS.put("7-7", "七夕");
        LUNAR_FESTIVALS.put("7-15", "中元节");
        LUNAR_FESTIVALS.put("8-15", "中秋节");
        LUNAR_FESTIVALS.put("9-9", "重阳节");
        LUNAR_FESTIVALS.put("12-8", "腊八节");
        LUNAR_FESTIVALS.put("12-23", "小年");
    }

    private static final LunarData INSTANCE = new LunarData();

    private final Map<String, LunarInfo> cache = new HashMap<>();
    private final TimeZone chinaZone = TimeZone.getTimeZone("GMT+08:00");
    private final ChineseCalendar chinese = new ChineseCalendar(chinaZone);
    private final GregorianCalendar gregorian = new GregorianCalendar(chinaZone);

    private LunarData() {
    }

    public static LunarData getInstance() {
        return INSTANCE;
    }

    /**
     * The lunar information of a solar date (month zero-based). The same instance is returned
     * for the same date.
     */
    public synchronized LunarInfo getLunarInfo(int year, int month, int day) {
        String key = year + "-" + month + "-" + day;
        LunarInfo info = cache.get(key);
        if (info == null) {
            info = compute(year, month, day);
            cache.put(key, info);
        }
        return info;
    }

    /**
     * Drops every cached date, with the holiday marks set on them.
     */
    public synchronized void clear() {
        cache.clear();
    }

    private LunarInfo compute(int year, int month, int day) {
        // normalise dates such as 2026-11-32
        gregorian.clear();
        gregorian.set(year, month, day, 12, 0, 0);
        long noon = gregorian.getTimeInMillis();
        LunarInfo info = new LunarInfo();
        info.solarYear = gregorian.get(GregorianCalendar.YEAR);
        info.solarMonth = gregorian.get(GregorianCalendar.MONTH);
        info.solarDay = gregorian.get(GregorianCalendar.DAY_OF_MONTH);

        chinese.setTimeInMillis(noon);
        info.lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        info.lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        info.lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        info.isLeapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;

        chinese.setTimeInMillis(noon + DAY_MILLIS);
        boolean lastDayOfMonth = chinese.get(ChineseCalendar.DAY_OF_MONTH) == 1;

        info.lunarMonthStr = (info.isLeapMonth ? "闰" : "") + MONTH_NAMES[info.lunarMonth - 1] + "月";
        info.lunarDayStr = dayName(info.lunarDay);
        int cycle = Math.floorMod(info.lunarYear - 4, 60);
        info.ganZhiYear = STEMS[cycle % 10] + BRANCHES[cycle % 12];
        info.animal = ANIMALS[cycle % 12];

        info.solarFestival = SOLAR_FESTIVALS.get((info.solarMonth + 1) + "-" + info.solarDay);
        if (!info.isLeapMonth) {
            info.lunarFestival = LUNAR_FESTIVALS.get(info.lunarMonth + "-" + info.lunarDay);
            if (info.lunarMonth == 12 && lastDayOfMonth) {
                info.lunarFestival = "除夕";
            }
        }
        info.solarTerm = solarTermOf(noon);

        if (info.lunarFestival != null) {
            info.showStr = info.lunarFestival;
        } else if (info.solarFestival != null) {
            info.showStr = info.solarFestival;
        } else if (info.solarTerm != null) {
            info.showStr = info.solarTerm;
        } else if (info.lunarDay == 1) {
            info.showStr = info.lunarMonthStr;
        } else {
            info.showStr = info.lunarDayStr;
        }
        return info;
    }

    /**
     * 初一 ... 初十, 十一 ... 十九, 二十, 廿一 ... 廿九, 三十.
     */
    static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /**
     * The solar term of the China-time day containing the given moment, or null.
     */
    static String solarTermOf(long momentInDay) {
        long dayStart = Math.floorDiv(momentInDay + CHINA_OFFSET_MILLIS, DAY_MILLIS) * DAY_MILLIS - CHINA_OFFSET_MILLIS;
        double start = sunApparentLongitude(dayStart);
        double end = sunApparentLongitude(dayStart + DAY_MILLIS);
        int a = (int) Math.floor(start / 15.0);
        int b = (int) Math.floor(end / 15.0);
        if (a == b) {
            return null;
        }
        return SOLAR_TERMS[Math.floorMod(b, 24)];
    }

    /**
     * Apparent geocentric ecliptic longitude of the sun in degrees [0, 360) at the given moment.
     */
    static double sunApparentLongitude(long millis) {
        // Julian ephemeris day: Unix epoch is JD 2440587.5; about 69 s of TT - UT added.
        double jde = millis / (double) DAY_MILLIS + 2440587.5 + 69.0 / 86400.0;
        double t = (jde - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                + 0.000289 * Math.sin(3 * m);
        double trueLongitude = l0 + c;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double apparent = trueLongitude - 0.00569 - 0.00478 * Math.sin(omega);
        apparent %= 360.0;
        if (apparent < 0) {
            apparent += 360.0;
        }
        return apparent;
    }
}

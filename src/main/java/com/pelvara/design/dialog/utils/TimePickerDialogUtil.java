package com.pelvara.design.dialog.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date helpers of the time picker dialog.
 */
public class TimePickerDialogUtil {

    /** Week day names, index 0 for Sunday as Calendar.DAY_OF_WEEK 1 is. */
    public static final String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private TimePickerDialogUtil() {
    }

    /**
     * @param year  the year
     * @param month the month, 1 to 12
     * @return the number of days of that month, leap years counted
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

package com.pelvara.app.oa.workreport.widget.calendar;

import java.util.Calendar;

/**
 * Positions of days on the work report calendar's pages. A month page has six rows of seven days,
 * starting with the week of the 1st; weeks start on Monday (CalendarReportView.FIRST_DAY).
 * Months are 0-based.
 */
public class CalendarUtil {

    /** Column of the day in its week: 0 Monday ... 6 Sunday. */
    public static int getWeekIndex(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return (c.get(Calendar.DAY_OF_WEEK) - CalendarReportView.FIRST_DAY + 7) % 7;
    }

    /** Cell index of the day on its month page, e.g. a 1st on a Wednesday is 2. */
    public static int getDayPosition(int year, int month, int day) {
        return getWeekIndex(year, month, 1) + day - 1;
    }

    /** The day's cell index on its month page (see getDayPosition). */
    public static int getDateField(int year, int month, int day) {
        return getDayPosition(year, month, day);
    }

    /**
     * {column in the week, cell index on the month page, cell index on the month page}: [1] and
     * [2] both give the cell index.
     */
    public static int[] getDateFields(int year, int month, int day) {
        int position = getDayPosition(year, month, day);
        return new int[]{getWeekIndex(year, month, day), position, position};
    }
}

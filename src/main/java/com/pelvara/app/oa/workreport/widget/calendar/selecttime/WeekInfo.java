/*
 * One week row of the calendar, holding its days, week number and row index. getTitle builds a
 * heading from the first and seventh day.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.List;

public class WeekInfo {
    private List<CalendarInfo> days;
    private int weekNum;
    private int index;

    public WeekInfo(List<CalendarInfo> days, int weekNum, int index) {
        this.days = days;
        this.weekNum = weekNum;
        this.index = index;
    }

    public List<CalendarInfo> getDays() {
        return days;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        // Rows with fewer than seven days get an empty title, so get(6) below is reached only when
        // that day exists.
        if (days.size() < 7) {
            return "";
        }
        return "第" + weekNum + "周" + "（ " + formatDate(days.get(0)) + "至" + formatDate(days.get(6)) + " ）";
    }

    private String formatDate(CalendarInfo calInfo) {
        // The month is shown plus one and padded: year Y, month 2, day 5 gives Y-03-05.
        return calInfo.getYear() + "-" + formatTwoDigits(calInfo.getMonth() + 1)
                + "-" + formatTwoDigits(calInfo.getDay());
    }

    private String formatTwoDigits(int v) {
        return String.format("%02d", v);
    }
}

package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * A selectable day: its date, its cell index on the month page, and its label
 * ("2024年03月18日"), which DayTime sets and uses as the day's identity. Also posted on the
 * EventBus (an empty one) when the day selection is done.
 */
public class DayInfo {
    private CalendarInfo calendarInfo;
    private String lable;
    private int index;

    public DayInfo() {
    }

    public DayInfo(CalendarInfo calendarInfo, int index) {
        this.calendarInfo = calendarInfo;
        this.index = index;
        if (calendarInfo != null) {
            this.lable = calendarInfo.getYear() + "年" + String.format("%02d", calendarInfo.getMonth() + 1) + "月"
                    + String.format("%02d", calendarInfo.getDay()) + "日";
        }
    }

    public CalendarInfo getInfo() {
        return calendarInfo;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getIndex() {
        return index;
    }
}

/*
 * Holds one selectable month: its calendar info, a display label that MonthTime overwrites on
 * selection, and an index given at construction.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

public class MonthInfo {
    private CalendarInfo calendarInfo;
    /**
     * MonthTime compares this text to decide whether a month is already selected.
     */
    private String label;

    private int index;

    public MonthInfo() {
    }

    public MonthInfo(CalendarInfo calendarInfo, String label, int index) {
        this.calendarInfo = calendarInfo;
        this.label = label;
        this.index = index;
    }

    public CalendarInfo getInfo() {
        return calendarInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }
}

/*
 * Process-wide holder for the active selector, created lazily through the holder class and
 * starting in day mode. setMode swaps in a fresh selector only when the calendar mode needs a
 * different kind. Earlier picks are therefore lost on a real switch and kept when the same mode is
 * set again. It also stores a CalendarInfo for callers.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;

public class SelectTime {
    private ISelectTime timeSelector;
    private int selectCount = 0;
    private CalendarInfo calendarInfo;

    public static SelectTime getInstance() {
        return singletonHolder.instance;
    }

    private static class singletonHolder {
        private static SelectTime instance = new SelectTime();
    }

    private SelectTime() {
        timeSelector = new DayTime();
    }

    public int getSelectCount() {
        return selectCount;
    }

    public CalendarInfo getCalendarInfo() {
        return calendarInfo;
    }

    public void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    public ISelectTime getTimeSelector() {
        return timeSelector;
    }

    /*切换mode按区间选择不同粒度的时间*/
    public void setMode(CalendarMode mode) {
        // Modes other than these three leave the current selector in place.
        if (mode == CalendarMode.MONTH && !(timeSelector instanceof DayTime)) {
            timeSelector = new DayTime();
        } else if (mode == CalendarMode.WEEK && !(timeSelector instanceof WeekTime)) {
            timeSelector = new WeekTime();
        } else if (mode == CalendarMode.YEAR && !(timeSelector instanceof MonthTime)) {
            timeSelector = new MonthTime();
        }
    }
}

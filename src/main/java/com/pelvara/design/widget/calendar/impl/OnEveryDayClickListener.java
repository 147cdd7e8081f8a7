package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told when the user taps a day in the month or week grid.
 */
public interface OnEveryDayClickListener {
    void onEveryDayClick(CalendarInfo calendarInfo);
}

package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told when the date a calendar page stands for changes.
 */
public interface OnTimeChange {
    void onTimeChange(CalendarInfo calendarInfo);
}

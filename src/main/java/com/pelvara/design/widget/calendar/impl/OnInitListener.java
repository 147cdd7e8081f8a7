package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.CalendarView;

/**
 * The calendar builds its layers once it has a size. onInitBefore runs just before, so the
 * starting date can be set with setTime; onInitFinished runs after, when the layer managers and
 * their first layers exist.
 */
public interface OnInitListener {
    void onInitBefore(CalendarView calendarView);

    void onInitFinished(CalendarView calendarView);
}

package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Paging of a layer manager: every scroll step, the moment another page becomes current, and the
 * end of a scroll (also when the page did not change).
 */
public interface OnPageChangeListener {
    void onPageScrolled(CalendarInfo calendarInfo);

    void onPageSelectedChange(CalendarInfo calendarInfo);

    void onPageScrollEnd(CalendarInfo calendarInfo);
}

package com.pelvara.design.widget.calendar.common;

/**
 * What a calendar page shows: a month grid, one week row, the twelve months of a year, or the
 * schedule list of one day.
 */
public enum CalendarMode {
    MONTH,
    WEEK,
    YEAR,
    DAY
}

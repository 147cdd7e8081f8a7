package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told when a clickable part of a layer is tapped, with the date the tap stands for.
 */
public interface OnLayerClickListener {
    void onClick(CalendarInfo calendarInfo);
}

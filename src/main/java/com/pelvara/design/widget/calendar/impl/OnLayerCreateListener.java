package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told after a layer manager has created a new page layer and put it in its cache, so the layer
 * can be looked up with getLayerInCache(calendarInfo).
 */
public interface OnLayerCreateListener {
    void onAfterLayerCreate(CalendarInfo calendarInfo);
}

/*
 * Builds YearLayer pages keyed by the year alone, with month 0 and day 1 fixed in YEAR mode, and
 * steps one year per page by plain integer arithmetic. Taps go to the current layer's cell hit
 * test. A page change selects no date; it only reports the new layer's year to the view.
 */
package com.pelvara.design.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.layer.YearLayer;

/**
 * Year pages; paging changes the year shown in the header.
 */
public class YearLayerManager extends BaseLayerManager<YearLayer> {

    public YearLayerManager(CalendarView view, Rect bounds, CalendarInfo info) {
        super(view, bounds, new CalendarInfo(info.getYear(), 0, 1, CalendarMode.YEAR));
    }

    @Override
    protected CalendarInfo previousInfo(CalendarInfo info) {
        return new CalendarInfo(info.getYear() - 1, 0, 1, CalendarMode.YEAR);
    }

    @Override
    protected CalendarInfo nextInfo(CalendarInfo info) {
        return new CalendarInfo(info.getYear() + 1, 0, 1, CalendarMode.YEAR);
    }

    @Override
    protected YearLayer createLayer(CalendarInfo info) {
        return new YearLayer(info, view);
    }

    @Override
    protected void onTap(int x, int y) {
        currentLayer.onCellClick(x, y);
    }

    @Override
    protected void onPageChanged(YearLayer newLayer) {
        view.onYearPaged(newLayer.getYear());
    }
}

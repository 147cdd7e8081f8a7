/*
 * Builds MonthLayer pages keyed by year and month in MONTH mode and steps between them with
 * CalendarUtil.addMonths. Taps on the page go straight to the current layer's cell hit test. On a
 * page change the chosen date is sent to the view with this manager as its source.
 */
package com.pelvara.design.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.MonthLayer;

/**
 * Month pages; paging moves the selection to the 1st of the new month (today when it is in it).
 */
public class MonthLayerManager extends BaseLayerManager<MonthLayer> {

    public MonthLayerManager(CalendarView view, Rect bounds, CalendarInfo info) {
        // The day is forced to 1, so the 3rd and the 17th of one month give the same page info.
        super(view, bounds, new CalendarInfo(info.getYear(), info.getMonth(), 1, CalendarMode.MONTH));
    }

    @Override
    protected CalendarInfo previousInfo(CalendarInfo info) {
        int[] ym = CalendarUtil.addMonths(info.getYear(), info.getMonth(), -1);
        return new CalendarInfo(ym[0], ym[1], 1, CalendarMode.MONTH);
    }

    @Override
    protected CalendarInfo nextInfo(CalendarInfo info) {
        int[] ym = CalendarUtil.addMonths(info.getYear(), info.getMonth(), 1);
        return new CalendarInfo(ym[0], ym[1], 1, CalendarMode.MONTH);
    }

    @Override
    protected MonthLayer createLayer(CalendarInfo info) {
        return new MonthLayer(info, view);
    }

    @Override
    protected void onTap(int x, int y) {
        currentLayer.onCellClick(x, y);
    }

    @Override
    protected void onPageChanged(MonthLayer newLayer) {
        CalendarInfo info = newLayer.getModeInfo();
        int[] today = CalendarUtil.today();
        // Both the year and the month must match today. The same month number in another year
        // still falls back to day 1.
        int day = today[0] == info.getYear() && today[1] == info.getMonth() ? today[2] : 1;
        view.select(new CalendarInfo(info.getYear(), info.getMonth(), day, CalendarMode.MONTH), this);
    }
}

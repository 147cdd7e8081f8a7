/*
 * Builds ListLayer pages keyed by one date and steps between them a single calendar day at a time
 * through CalendarUtil.addDays. The constructor and shifted both rebuild the CalendarInfo in DAY
 * mode, so every page info this manager makes carries that mode whatever mode the caller passed
 * in. On a page change the new layer's date goes back to the view as a MONTH-mode selection, with
 * this manager as its source.
 */
package com.pelvara.design.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;

/**
 * Day list pages, one day apart; paging selects the previous or next day.
 */
public class ListLayerManager extends BaseLayerManager<ListLayer> {

    public ListLayerManager(CalendarView view, Rect bounds, CalendarInfo info) {
        super(view, bounds, new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), CalendarMode.DAY));
    }

    private static CalendarInfo shifted(CalendarInfo info, int days) {
        int[] d = CalendarUtil.addDays(info.getYear(), info.getMonth(), info.getDay(), days);
        return new CalendarInfo(d[0], d[1], d[2], CalendarMode.DAY);
    }

    @Override
    protected CalendarInfo previousInfo(CalendarInfo info) {
        return shifted(info, -1);
    }

    @Override
    protected CalendarInfo nextInfo(CalendarInfo info) {
        return shifted(info, 1);
    }

    @Override
    protected ListLayer createLayer(CalendarInfo info) {
        return new ListLayer(info, view);
    }

    @Override
    protected void resizeLayer(ListLayer layer, Rect newBounds) {
        // Only the layer's height follows the new bounds; nothing else from the Rect is passed on.
        layer.setHeight(newBounds.height());
    }

    @Override
    protected void onPageChanged(ListLayer newLayer) {
        CalendarInfo info = newLayer.getModeInfo();
        view.select(new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), CalendarMode.MONTH), this);
    }
}

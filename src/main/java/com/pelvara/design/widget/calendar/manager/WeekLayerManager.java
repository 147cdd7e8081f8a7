/*
 * Builds WeekLayer pages in WEEK mode from a date and steps seven days per page with
 * CalendarUtil.addDays, so a page's date keeps the weekday it started with. Taps go to the current
 * layer's cell hit test. On a page change it takes the start of the new page's week, adds the
 * weekday index of the view's current selection, and selects that date in MONTH mode.
 */
package com.pelvara.design.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.WeekLayer;

/**
 * Week pages, seven days apart; paging moves the selection by a week (same weekday).
 */
public class WeekLayerManager extends BaseLayerManager<WeekLayer> {

    public WeekLayerManager(CalendarView view, Rect bounds, CalendarInfo info) {
        super(view, bounds, new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), CalendarMode.WEEK));
    }

    private static CalendarInfo shifted(CalendarInfo info, int days) {
        int[] d = CalendarUtil.addDays(info.getYear(), info.getMonth(), info.getDay(), days);
        return new CalendarInfo(d[0], d[1], d[2], CalendarMode.WEEK);
    }

    @Override
    protected CalendarInfo previousInfo(CalendarInfo info) {
        return shifted(info, -7);
    }

    @Override
    protected CalendarInfo nextInfo(CalendarInfo info) {
        return shifted(info, 7);
    }

    @Override
    protected WeekLayer createLayer(CalendarInfo info) {
        return new WeekLayer(info, view);
    }

    @Override
    protected void onTap(int x, int y) {
        currentLayer.onCellClick(x, y);
    }

    @Override
    protected void onPageChanged(WeekLayer newLayer) {
        CalendarInfo sel = view.getCalendarSelInfo();
        CalendarInfo page = newLayer.getModeInfo();
        // Counting from the week start rather than from the page date keeps the result inside the
        // new page's week, as long as getWeekIndex counts from that same start.
        int[] start = CalendarUtil.getWeekStart(page.getYear(), page.getMonth(), page.getDay());
        // With no selection yet, the offset is 0 and the week's start date is selected.
        int weekday = sel == null ? 0 : CalendarUtil.getWeekIndex(sel.getYear(), sel.getMonth(), sel.getDay());
        int[] d = CalendarUtil.addDays(start[0], start[1], start[2], weekday);
        view.select(new CalendarInfo(d[0], d[1], d[2], CalendarMode.MONTH), this);
    }
}

package com.pelvara.design.widget.calendar.layer;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarUtil;

/**
 * A week page: one row with the seven days of the week the page's date lies in.
 */
public class WeekLayer extends DayGridLayer {

    public WeekLayer(CalendarInfo info, CalendarView view) {
        super(info, view, 1, CalendarUtil.getWeekStart(info.getYear(), info.getMonth(), info.getDay()));
    }

    @Override
    protected boolean isOwnCell(int index) {
        return true;
    }
}

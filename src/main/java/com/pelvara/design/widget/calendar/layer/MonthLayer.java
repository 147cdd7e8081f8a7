package com.pelvara.design.widget.calendar.layer;

import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarUtil;

/**
 * A month page: six rows of seven days, starting with the week of the 1st, so days of the
 * previous and next month fill the first and last rows.
 */
public class MonthLayer extends DayGridLayer {

    private final int firstIndex;
    private final int lastIndex;

    public MonthLayer(CalendarInfo info, CalendarView view) {
        super(info, view, 6, CalendarUtil.getWeekStart(info.getYear(), info.getMonth(), 1));
        firstIndex = CalendarUtil.getWeekIndex(info.getYear(), info.getMonth(), 1);
        lastIndex = firstIndex + CalendarUtil.getDaysOfMonth(info.getYear(), info.getMonth()) - 1;
    }

    /**
     * {index of the 1st, index of the last day} of the month, both inclusive.
     */
    public int[] getAreaIndex() {
        return new int[]{firstIndex, lastIndex};
    }

    public int getYear() {
        return modeInfo.getYear();
    }

    public int getMonth() {
        return modeInfo.getMonth();
    }

    @Override
    protected boolean isOwnCell(int index) {
        return index >= firstIndex && index <= lastIndex;
    }
}

/*
 * Tracks the weeks picked in week mode, grouped by the year-month key of the month each week is
 * filed under. setSelection chooses that month from the row index. It then toggles the week in
 * that month's list: a week already present is removed, and an absent one is appended, with no
 * limit. Lookups return the live map or one month's list, which is null if the month has none.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekTime extends ISelectTime<WeekInfo> {
    private Map<String, List<WeekInfo>> weekMap = new HashMap<>();

    @Override
    public Object getSelection() {
        return getWeekMap();
    }

    @Override
    public Object getSelectionAt(int year, int month) {
        return getWeeksInMonth(year, month);
    }

    public Map<String, List<WeekInfo>> getWeekMap() {
        return weekMap;
    }

    public List<WeekInfo> getWeeksInMonth(int year, int month) {
        return getWeeksByKey(formatYearMonth(year, month));
    }

    public List<WeekInfo> getWeeksByKey(String key) {
        return weekMap.get(key);
    }

    @Override
    public void setSelection(WeekInfo weekInfo) {
        String key;
        // Rows with index below 4 are filed under the month of their last day, and later rows
        // under the month of their first day, so a week spanning two months lands in one list. The
        // first case needs at least seven days.
        if (weekInfo.getIndex() < 4) {
            CalendarInfo calInfo = weekInfo.getDays().get(6);
            key = formatYearMonth(calInfo.getYear(), calInfo.getMonth());
        } else {
            CalendarInfo calInfo = weekInfo.getDays().get(0);
            key = formatYearMonth(calInfo.getYear(), calInfo.getMonth());
        }
        List<WeekInfo> list = getWeeksByKey(key);
        if (list == null) {
            list = new ArrayList<>();
            weekMap.put(key, list);
        }
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            // WeekInfo does not override equals, so this matches only the same instance. An empty
            // list skips the loop and the week is added.
            if (list.contains(weekInfo)) {
                list.remove(weekInfo);
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            list.add(weekInfo);
        }
    }

    @Override
    public void clearSelection() {
        weekMap.clear();
    }
}

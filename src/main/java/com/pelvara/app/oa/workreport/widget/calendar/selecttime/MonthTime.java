/*
 * Tracks the months picked in a year view, with one list per year. Because formatYearMonth is
 * overridden, every key depends on the year alone. As a result, setSelection files all months of a
 * year together and getMonthsInYear ignores its month argument. Selecting a month whose label is
 * already stored removes that entry; any other month is appended, with no limit.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthTime extends ISelectTime<MonthInfo> {
    private Map<String, List<MonthInfo>> monthMap = new HashMap<>();

    @Override
    public Object getSelection() {
        return getMonthMap();
    }

    @Override
    public Object getSelectionAt(int year, int month) {
        return getMonthsInYear(year, month);
    }

    public Map<String, List<MonthInfo>> getMonthMap() {
        return monthMap;
    }

    public List<MonthInfo> getMonthsInYear(int year, int month) {
        return getMonthsByKey(formatYearMonth(year, month));
    }

    public List<MonthInfo> getMonthsByKey(String key) {
        return monthMap.get(key);
    }

    @Override
    public void setSelection(MonthInfo monthInfo) {
        String key = formatYearMonth(monthInfo.getInfo().getYear(), 0);
        List<MonthInfo> list = getMonthsByKey(key);
        if (list == null) {
            list = new ArrayList<>();
            monthMap.put(key, list);
        }
        // The label shows month + 1, so a stored month of 0 is labelled as the first month. It is
        // set on the incoming object even when the stored match is removed instead.
        String v = formatTwoDigits(monthInfo.getInfo().getYear()) + "年" + formatTwoDigits(monthInfo.getInfo().getMonth() + 1) + "月";
        monthInfo.setLabel(v);
        boolean selected = false;
        for (int i = 0; i < list.size(); i++) {
            MonthInfo info = list.get(i);
            if (info.getLabel().equals(v)) {
                list.remove(i);
                selected = true;
                break;
            }
        }
        if (!selected) {
            list.add(monthInfo);
        }
    }

    @Override
    public void clearSelection() {
        monthMap.clear();
    }

    @Override
    protected String formatYearMonth(int year, int month) {
        return year + "年";
    }
}

/*
 * Keeps the days picked in a calendar, grouped in lists keyed by the year-month string from
 * formatYearMonth. setSelection toggles a day: a day whose label is already stored is removed,
 * otherwise it is appended, up to 14 days across all months. The getters return the live map or
 * one month's list, which is null until that month gets an entry.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayTime extends ISelectTime<DayInfo> {
    /**
     * Maps a month key to the days chosen in it, in the order they were picked.
     */
    private Map<String, List<DayInfo>> dayMap = new HashMap<>();

    @Override
    public Object getSelection() {
        return getDayMap();
    }

    @Override
    public Object getSelectionAt(int year, int month) {
        return getDaysInMonth(year, month);
    }

    public Map<String, List<DayInfo>> getDayMap() {
        return dayMap;
    }

    public List<DayInfo> getDaysInMonth(int year, int month) {
        return getDaysByKey(formatYearMonth(year, month));
    }

    public List<DayInfo> getDaysByKey(String key) {
        return dayMap.get(key);
    }

    @Override
    public void setSelection(DayInfo dayInfo) {
        String key = formatYearMonth(dayInfo.getInfo().getYear(), dayInfo.getInfo().getMonth());
        List<DayInfo> list = getDaysByKey(key);
        // The list is stored before the limit check, so an empty list can stay in the map even
        // when the add is refused.
        if (list == null) {
            list = new ArrayList<>();
            dayMap.put(key, list);
        }
        // The label is the month key followed by the two-digit day and the day suffix, and it is
        // what identifies a stored day when toggling.
        String v = key + formatTwoDigits(dayInfo.getInfo().getDay()) + "日";
        boolean selected = false;
        for (int i = 0; i < list.size(); i++) {
            DayInfo info = list.get(i);
            if (info.getLable().equals(v)) {
                list.remove(i);
                selected = true;
                break;
            }
        }
        // Runs after the removal, so a deselect lowers the count first. With 14 days already
        // stored, a new day is refused with a toast showing the limit.
        if (isSelectionFull()) {
            App.showToast("最多可选择" + 14 + "天");
            return;
        }
        if (!selected) {
            dayInfo.setLable(v);
            list.add(dayInfo);
        }
    }

    private boolean isSelectionFull(){
        int count = 0;
        for (Map.Entry<String, List<DayInfo>> entry : dayMap.entrySet()) {
            count += entry.getValue().size();
        }
        return count >= 14;
    }

    @Override
    public void clearSelection() {
        dayMap.clear();
    }
}

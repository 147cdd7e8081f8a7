/*
 * Marks one holiday date in the shared lunar calendar data: fillData looks up the LunarInfo for
 * the stored date, flags it as a holiday and, when a name is present, shows that name instead.
 */
package com.pelvara.app.oa.calendar.model;

import android.text.TextUtils;

import com.pelvara.design.widget.calendar.lunar.LunarData;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.io.Serializable;

public class ScheduleHoliday implements Serializable {

    private static final long serialVersionUID = 36580755455101058L;

    private int year;
    private int month;
    private int date;
    private String name;

    public void fillData() {
        // month is 1-based here but passed 0-based, so month 10 is looked up as 9.
        LunarInfo lunarInfo = LunarData.getInstance().getLunarInfo(year, month - 1, date);
        lunarInfo.isHoliday = true;

        if (!TextUtils.isEmpty(name)) {//如果有返回假期名, 替换原来的
            lunarInfo.showStr = name;
        }
    }
}

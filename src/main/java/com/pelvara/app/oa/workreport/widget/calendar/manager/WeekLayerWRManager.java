/*
 * Week-mode counterpart of the month manager: it creates WeekWRLayer pages and forwards taps to
 * the current week layer. It also listens to its own page events to track year, month and day, and
 * notifies an optional time listener when a swipe lands on a different layer. Neighbor pages come
 * from shifting the month by one, with 0-based wrap across years, while the day is carried over
 * unchanged.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.impl.OnTimeChange;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

/**
 * Description: 周模式日历的View的封装
 */
public class WeekLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener {
    private WeekWRLayer currentWeekLayer;
    private int year;
    private int month;
    private int day;
    private OnTimeChange timeListener;

    public WeekLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer currentLayer) {
        super(view, bounds, currentLayer);
        addPageChangeListener(this);
        CalendarInfo info = currentLayer.getModeInfo();
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        currentWeekLayer = (WeekWRLayer) currentLayer;
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {

        super.setCurrentInfo(info);
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        // Taken from the base after the jump, since the base may have swapped in a neighbor.
        currentWeekLayer = (WeekWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        if (info.getMode() == CalendarMode.WEEK) {
            return new WeekWRLayer(info, getView().getResources());
        }
        return null;
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo calendarInfo) {
        int year = calendarInfo.getYear();
        int month = calendarInfo.getMonth();
        // Example: month 11 with day 15 becomes month 0 of the next year, still day 15; rect and
        // mode are copied.
        month += 1;
        if (month > 11) {
            month = 0;
            year++;
        }
        return new CalendarInfo(calendarInfo.getRect(), year, month, calendarInfo.getDay(), calendarInfo.getMode());
    }

    @Override
    public CalendarInfo previousInfo(CalendarInfo calendarInfo) {
        int year = calendarInfo.getYear();
        int month = calendarInfo.getMonth();
        month -= 1;
        if (month < 0) {
            month = 11;
            year--;
        }
        return new CalendarInfo(calendarInfo.getRect(), year, month, calendarInfo.getDay(), calendarInfo.getMode());
    }

    @Override
    public void onContentScrolled(int x, int y) {
        // Taps always go to the current week layer; there is no enable flag here.
        currentWeekLayer.onCellClick(x, y);
    }

    @Override
    public void onPageSelectedChange(CalendarInfo calendarInfo) {

    }

    @Override
    public void onPageScrolled(CalendarInfo calendarInfo) {

    }

    @Override
    public void onPageScrollEnd(CalendarInfo calendarInfo) {
        // Reports only when the settled layer differs from the tracked one, and the info's day is
        // kept rather than reset to 1.
        if (currentWeekLayer == getCurrentLayer()) {
            return;
        }
        day = calendarInfo.getDay();
        year = calendarInfo.getYear();
        month = calendarInfo.getMonth();
        currentWeekLayer = (WeekWRLayer) getCurrentLayer();
        if (timeListener != null) {
            timeListener.onTimeChange(calendarInfo);
        }
    }

    public WeekWRLayer getCurrentWeekLayer() {
        return currentWeekLayer;
    }
}

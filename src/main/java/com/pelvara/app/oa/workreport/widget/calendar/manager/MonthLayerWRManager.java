/*
 * Month-mode paging for the work report calendar: neighbors are the previous and next month,
 * always on day 1, with months counted 0 to 11. The manager registers as its own page listener.
 * When a swipe settles on a different month layer, it updates its year, month and day and tells
 * the time listener if one is set. Taps go to the current month layer's cell click while layer
 * scrolling is enabled.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.MonthWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.impl.OnTimeChange;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

/**
 * Description: 月份模式日历的View
 */
public class MonthLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener {
    private MonthWRLayer currentMonthLayer;
    private int year;
    private int month;
    private int day;
    private boolean layerScrollEnabled = true;
    private OnTimeChange timeListener;

    public MonthLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer currentLayer) {
        super(view, bounds, currentLayer);
        addPageChangeListener(this);

        CalendarInfo info = currentLayer.getModeInfo();

        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        currentMonthLayer = (MonthWRLayer) currentLayer;
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {

        super.setCurrentInfo(info);

        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();

        // Read back from the base because setCurrentInfo may have created a new layer or promoted
        // a neighbor.
        currentMonthLayer = (MonthWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        // Only month-mode info produces a layer; any other mode returns null.
        if (info.getMode() == CalendarMode.MONTH) {
            return new MonthWRLayer(info, getView().getResources());
        }
        return null;
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo calendarInfo) {
        int year = calendarInfo.getYear();
        int month = calendarInfo.getMonth();
        // The month wraps from 11 to 0 with the year incremented, e.g. month 11 of year Y becomes
        // month 0 of Y+1. The rect is reused and the day is reset to 1.
        month += 1;
        if (month > 11) {
            month = 0;
            year++;
        }
        return new CalendarInfo(calendarInfo.getRect(), year, month, 1, calendarInfo.getMode());
    }

    @Override
    public CalendarInfo previousInfo(CalendarInfo calendarInfo) {
        int year = calendarInfo.getYear();
        int month = calendarInfo.getMonth();
        // Mirrors nextInfo: month 0 of year Y becomes month 11 of Y-1.
        month -= 1;
        if (month < 0) {
            month = 11;
            year--;
        }
        return new CalendarInfo(calendarInfo.getRect(), year, month, 1, calendarInfo.getMode());
    }

    @Override
    public void onPageScrolled(CalendarInfo calendarInfo) {

    }

    @Override
    public void onPageScrollEnd(CalendarInfo calendarInfo) {
        // The same layer means the swipe snapped back to the page it started on, so there is
        // nothing to report.
        if (currentMonthLayer == getCurrentLayer()) {
            return;
        }

        MonthWRLayer monthLayer = (MonthWRLayer) getCurrentLayer();
        year = calendarInfo.getYear();
        month = calendarInfo.getMonth();
        // A new month is entered on day 1, and that day is also written into the passed info
        // before the time listener sees it.
        day = 1;
        calendarInfo.setDay(day);
        currentMonthLayer = monthLayer;

        if (timeListener != null) {
            timeListener.onTimeChange(calendarInfo);
        }
    }

    @Override
    public void onContentScrolled(int x, int y) {
        // With layer scrolling disabled, taps are dropped instead of reaching the month cells.
        if (layerScrollEnabled) {
            currentMonthLayer.onCellClick(x, y);
        }
    }

    @Override
    public void onPageSelectedChange(CalendarInfo calendarInfo) {


    }

    public MonthWRLayer getCurrentMonthLayer() {
        return currentMonthLayer;
    }

    public void setLayerScrollEnabled(boolean layerScrollEnabled) {
        this.layerScrollEnabled = layerScrollEnabled;
    }

}

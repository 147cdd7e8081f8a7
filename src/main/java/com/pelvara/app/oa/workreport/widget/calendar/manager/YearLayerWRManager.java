/*
 * Year-mode paging: neighbors are the previous and next year, each pinned to month 0 and day 1,
 * and pages are YearWRLayer instances. The manager listens to its own page events and relays them
 * to one external listener set through setPageChangeListener, passing scroll-end only when the
 * settled layer changed. Taps go to the current year layer.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.YearWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

/**
 * Description: 年模式的日历View
 */
public class YearLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener {
    private YearWRLayer currentYearLayer;
    private OnPageChangeListener listener;

    public YearLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer currentLayer) {
        super(view, bounds, currentLayer);
        addPageChangeListener(this);

        currentYearLayer = (YearWRLayer) getCurrentLayer();
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {
        super.setCurrentInfo(info);
        // Read back from the base, which may have created the layer or promoted a neighbor during
        // the jump.
        currentYearLayer = (YearWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarInfo previousInfo(CalendarInfo calendarInfo) {
        // Example: year Y gives year Y-1 at month 0, day 1, with the same rect and mode.
        return new CalendarInfo(calendarInfo.getRect(), calendarInfo.getYear() - 1, 0, 1, calendarInfo.getMode());
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo calendarInfo) {
        return new CalendarInfo(calendarInfo.getRect(), calendarInfo.getYear() + 1, 0, 1, calendarInfo.getMode());
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        if (info.getMode() == CalendarMode.YEAR) {
            return new YearWRLayer(info, getView().getResources());
        }
        return null;
    }

    @Override
    public void onContentScrolled(int x, int y) {
        currentYearLayer.onCellClick(x, y);
    }

    @Override
    public void onPageScrolled(CalendarInfo calendarInfo) {
        // Scroll and selection events are relayed unconditionally whenever a listener is set.
        if (listener != null) {
            listener.onPageScrolled(calendarInfo);
        }
    }

    @Override
    public void onPageSelectedChange(CalendarInfo calendarInfo) {
        if (listener != null) {
            listener.onPageSelectedChange(calendarInfo);
        }
    }

    @Override
    public void onPageScrollEnd(CalendarInfo calendarInfo) {
        // A snap-back to the same layer is not relayed. Otherwise the tracked layer is updated
        // first, so taps target the new year.
        if (currentYearLayer == getCurrentLayer()) {
            return;
        }

        currentYearLayer = (YearWRLayer) getCurrentLayer();

        if (listener != null) {
            listener.onPageScrollEnd(calendarInfo);
        }
    }

    public YearWRLayer getCurrentYearLayer() {
        return currentYearLayer;
    }

    /**
     * Replaces any earlier listener; passing null stops the relaying.
     */
    public void setPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }
}

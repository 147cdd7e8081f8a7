package com.pelvara.app.oa.workreport.widget.calendar;

/**
 * The work report calendar builds its pages once it has a size. onInit runs just before, so the
 * starting date and mode can be set with setTime; onInitFinished runs after, when the page
 * managers exist.
 */
public interface OnInitWRListener {
    void onInit(CalendarReportView reportView);

    void onInitFinished(CalendarReportView reportView);
}

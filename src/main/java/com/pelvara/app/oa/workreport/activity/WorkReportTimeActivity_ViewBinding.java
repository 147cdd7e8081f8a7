/*
 * Assigns WorkReportTimeActivity's calendar view from an inflated layout and clears it in unbind.
 * The lookup throws, naming the field, if the view is missing or is not a CalendarReportView, and
 * a second unbind throws.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;

public class WorkReportTimeActivity_ViewBinding implements Unbinder {
    private WorkReportTimeActivity target;

    @UiThread
    public WorkReportTimeActivity_ViewBinding(WorkReportTimeActivity target, View source) {
        this.target = target;

        target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendar'", CalendarReportView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkReportTimeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendar = null;
    }
}

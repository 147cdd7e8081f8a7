/*
 * Connects ScheduleActivity to its layout. The calendar, a status bar layout, the schedule list
 * container and the floating action button become fields. Clicks on the button and on iv_cancel
 * are routed to create(v) and clickCancel(v), and both handlers receive the clicked view. The
 * button is looked up once and cast because it is both a field and a click target. iv_cancel has
 * no field and can be reached only through this binding.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.CalendarView;

/**
 * Binds the views and listeners of ScheduleActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleActivity_ViewBinding implements Unbinder {
  private ScheduleActivity target;

  /**
   * This is the same object as target.fab, held separately so unbind can remove its listener after
   * clearing the field.
   */
  private View viewFab;

  private View viewIvCancel;

  @UiThread
  public ScheduleActivity_ViewBinding(final ScheduleActivity target, View source) {
    this.target = target;

    View view;
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", CalendarView.class);
    // The view at mNetStatusBar must be a RelativeLayout, or binding fails with a message naming
    // mStatusView.
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.mNetStatusBar, "field 'mStatusView'", RelativeLayout.class);
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_list_fragment, "field 'scheduleView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'create'");
    // castView throws unless the view at fab is a FloatingActionButton.
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    viewFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create(v);
      }
    });
    // iv_cancel is bound by method only, so viewIvCancel is the sole reference used to detach it.
    view = Utils.findRequiredView(source, R.id.iv_cancel, "method 'clickCancel'");
    viewIvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes a repeated unbind throw at the check above.
    this.target = null;

    target.mCalendarView = null;
    target.mStatusView = null;
    target.scheduleView = null;
    target.fab = null;

    // Removing each listener releases the captured activity from the view.
    viewFab.setOnClickListener(null);
    viewFab = null;
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
  }
}

/*
 * Binds the time label, top bar, table container and empty-state views of ScheduleSuggestActivity,
 * and wires the previous and next time controls to clickLeft and clickRight. Those two controls
 * are kept only in private fields, so unbind can detach their listeners after clearing the
 * activity's fields.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ScheduleSuggestActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleSuggestActivity_ViewBinding implements Unbinder {
  private ScheduleSuggestActivity target;

  private View viewTimePre;

  private View viewTimeNext;

  @UiThread
  public ScheduleSuggestActivity_ViewBinding(final ScheduleSuggestActivity target, View source) {
    this.target = target;

    View view;
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.time_content, "field 'tv_time'", TextView.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", LinearLayout.class);
    // tableContainer is checked as a FrameLayout, while topbar and emptyView are checked as
    // LinearLayouts; a change of container type in the layout must be matched here.
    target.tableContainer = Utils.findRequiredViewAsType(source, R.id.tableContainer, "field 'tableContainer'", FrameLayout.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.empty_tx, "field 'tv_empty'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.nodata_layout, "field 'emptyView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.time_pre, "method 'clickLeft'");
    viewTimePre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the handlers of the other bindings here, the clicked view is passed on, so
        // clickLeft receives the time_pre view itself.
        target.clickLeft(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_next, "method 'clickRight'");
    viewTimeNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleSuggestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.topbar = null;
    target.tableContainer = null;
    target.tv_empty = null;
    target.emptyView = null;

    // Detaching these listeners stops clicks from reaching the activity, which they still
    // reference through the captured constructor parameter.
    viewTimePre.setOnClickListener(null);
    viewTimePre = null;
    viewTimeNext.setOnClickListener(null);
    viewTimeNext = null;
  }
}

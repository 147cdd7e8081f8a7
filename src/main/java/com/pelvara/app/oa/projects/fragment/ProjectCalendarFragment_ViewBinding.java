/*
 * Binds the calendar fragment's calendar view, cover layout and floating action button from an
 * inflated layout into its fields, and clears those fields again on unbind.
 */
package com.pelvara.app.oa.projects.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.ProjectCalendarView;

public class ProjectCalendarFragment_ViewBinding implements Unbinder {
  private ProjectCalendarFragment target;

  @UiThread
  public ProjectCalendarFragment_ViewBinding(ProjectCalendarFragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has the wrong class.
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", ProjectCalendarView.class);
    target.coverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'coverLayout'");
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectCalendarFragment target = this.target;
    // Only the first unbind succeeds, because the target reference is cleared before its fields
    // are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarView = null;
    target.coverLayout = null;
    target.fab = null;
  }
}

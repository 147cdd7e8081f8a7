package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendanceDayStatistcActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendanceDayStatistcActivity_ViewBinding implements Unbinder {
  private AttendanceDayStatistcActivity target;

  @UiThread
  public AttendanceDayStatistcActivity_ViewBinding(AttendanceDayStatistcActivity target, View source) {
    this.target = target;

    target.mExceptionView = Utils.findRequiredView(source, R.id.exception, "field 'mExceptionView'");
    target.mDayStatistic = Utils.findRequiredView(source, R.id.day_statistic, "field 'mDayStatistic'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceDayStatistcActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExceptionView = null;
    target.mDayStatistic = null;
  }
}

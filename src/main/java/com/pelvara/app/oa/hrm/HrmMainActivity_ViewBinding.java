package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of HrmMainActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class HrmMainActivity_ViewBinding implements Unbinder {
  private HrmMainActivity target;

  private View viewAttendanceBtn;

  private View viewSalaryBtn;

  @UiThread
  public HrmMainActivity_ViewBinding(final HrmMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.attendance_btn, "method 'navAttendance'");
    viewAttendanceBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navAttendance();
      }
    });
    view = Utils.findRequiredView(source, R.id.salary_btn, "method 'navSalary'");
    viewSalaryBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navSalary();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewAttendanceBtn.setOnClickListener(null);
    viewAttendanceBtn = null;
    viewSalaryBtn.setOnClickListener(null);
    viewSalaryBtn = null;
  }
}

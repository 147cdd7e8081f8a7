/*
 * Connects AttendanceSettingActivity to its layout by storing the wifi and location rows as
 * RelativeLayout fields. Clicks on both rows are routed to the single method click(v). Because one
 * handler serves both rows, it receives the clicked view to tell them apart. The binding keeps its
 * own references to both rows so unbind can still detach the listeners after clearing the
 * activity's fields.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AttendanceSettingActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendanceSettingActivity_ViewBinding implements Unbinder {
  private AttendanceSettingActivity target;

  private View viewTvWifi;

  private View viewTvLoaction;

  @UiThread
  public AttendanceSettingActivity_ViewBinding(final AttendanceSettingActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once as a plain View because it serves both as the listener host and as
    // the typed field. The description names the field and the method, so a failure message covers
    // both uses.
    view = Utils.findRequiredView(source, R.id.tv_wifi, "field 'mTextViewwifi' and method 'click'");
    // castView throws if the view at tv_wifi is not a RelativeLayout, so changing that row's type
    // in the layout breaks binding here.
    target.mTextViewwifi = Utils.castView(view, R.id.tv_wifi, "field 'mTextViewwifi'", RelativeLayout.class);
    viewTvWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v is how click can tell this row from the location row, which calls the same
        // method.
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_loaction, "field 'mTextViewlocation' and method 'click'");
    target.mTextViewlocation = Utils.castView(view, R.id.tv_loaction, "field 'mTextViewlocation'", RelativeLayout.class);
    viewTvLoaction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind hit the check above.
    this.target = null;

    target.mTextViewwifi = null;
    target.mTextViewlocation = null;

    viewTvWifi.setOnClickListener(null);
    viewTvWifi = null;
    viewTvLoaction.setOnClickListener(null);
    viewTvLoaction = null;
  }
}

/*
 * Connects AttendenceAllFragment's fields to views in its layout and routes taps on the
 * record_time view to onClickSelectTime. The constructor fills the target's fields and keeps its
 * own reference to the tapped view; unbind later clears both, so each construction pairs with
 * exactly one unbind.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of AttendenceAllFragment by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendenceAllFragment_ViewBinding implements Unbinder {
  private AttendenceAllFragment target;

  /**
   * Kept only so unbind can detach the listener; the fragment's own time field is nulled
   * separately, before this one is used.
   */
  private View viewRecordTime;

  @UiThread
  public AttendenceAllFragment_ViewBinding(final AttendenceAllFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click: castView then checks the found view's type,
    // so a record_time that is not a TextView fails here before any listener is set.
    view = Utils.findRequiredView(source, R.id.record_time, "field 'time' and method 'onClickSelectTime'");
    target.time = Utils.castView(view, R.id.record_time, "field 'time'", TextView.class);
    viewRecordTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectTime();
      }
    });
    target.endTimeHint = Utils.findRequiredViewAsType(source, R.id.record_time_hint, "field 'endTimeHint'", TextView.class);
    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceAllFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.endTimeHint = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.recyclerView = null;

    viewRecordTime.setOnClickListener(null);
    viewRecordTime = null;
  }
}

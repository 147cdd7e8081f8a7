package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendenceSelfFragment.AttendanceOverViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class AttendenceSelfFragment$AttendanceOverViewHolder_ViewBinding implements Unbinder {
  private AttendenceSelfFragment.AttendanceOverViewHolder target;

  @UiThread
  public AttendenceSelfFragment$AttendanceOverViewHolder_ViewBinding(AttendenceSelfFragment.AttendanceOverViewHolder target, View source) {
    this.target = target;

    target.from_date = Utils.findRequiredViewAsType(source, R.id.from_date, "field 'from_date'", TextView.class);
    target.from_time = Utils.findRequiredViewAsType(source, R.id.from_time, "field 'from_time'", TextView.class);
    target.to_date = Utils.findRequiredViewAsType(source, R.id.to_date, "field 'to_date'", TextView.class);
    target.to_time = Utils.findRequiredViewAsType(source, R.id.to_time, "field 'to_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment.AttendanceOverViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.from_date = null;
    target.from_time = null;
    target.to_date = null;
    target.to_time = null;
  }
}

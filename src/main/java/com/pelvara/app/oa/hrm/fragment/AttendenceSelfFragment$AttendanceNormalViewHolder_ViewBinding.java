package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendenceSelfFragment.AttendanceNormalViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class AttendenceSelfFragment$AttendanceNormalViewHolder_ViewBinding implements Unbinder {
  private AttendenceSelfFragment.AttendanceNormalViewHolder target;

  @UiThread
  public AttendenceSelfFragment$AttendanceNormalViewHolder_ViewBinding(AttendenceSelfFragment.AttendanceNormalViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.time_content = Utils.findRequiredViewAsType(source, R.id.time_content, "field 'time_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment.AttendanceNormalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.time = null;
    target.time_content = null;
  }
}

package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendenceAllFragment.AttendenceAllViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class AttendenceAllFragment$AttendenceAllViewHolder_ViewBinding implements Unbinder {
  private AttendenceAllFragment.AttendenceAllViewHolder target;

  @UiThread
  public AttendenceAllFragment$AttendenceAllViewHolder_ViewBinding(AttendenceAllFragment.AttendenceAllViewHolder target, View source) {
    this.target = target;

    target.typeName = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeName'", TextView.class);
    target.typeNum = Utils.findRequiredViewAsType(source, R.id.type_num, "field 'typeNum'", TextView.class);
    target.typeHint = Utils.findRequiredViewAsType(source, R.id.type_hint, "field 'typeHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceAllFragment.AttendenceAllViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeName = null;
    target.typeNum = null;
    target.typeHint = null;
  }
}

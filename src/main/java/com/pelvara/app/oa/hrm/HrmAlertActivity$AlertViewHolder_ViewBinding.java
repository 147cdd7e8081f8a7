package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of HrmAlertActivity.AlertViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class HrmAlertActivity$AlertViewHolder_ViewBinding implements Unbinder {
  private HrmAlertActivity.AlertViewHolder target;

  @UiThread
  public HrmAlertActivity$AlertViewHolder_ViewBinding(HrmAlertActivity.AlertViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.processTime = Utils.findRequiredViewAsType(source, R.id.processTime, "field 'processTime'", TextView.class);
    target.processState = Utils.findRequiredViewAsType(source, R.id.processState, "field 'processState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmAlertActivity.AlertViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.processTime = null;
    target.processState = null;
  }
}

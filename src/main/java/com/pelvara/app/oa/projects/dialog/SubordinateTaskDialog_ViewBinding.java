/*
 * Looks up the dialog's views in the source view and assigns them to its fields, and unbind nulls
 * those fields again. The ten lookups run in order, so a failure stops binding at the first bad
 * id.
 */
package com.pelvara.app.oa.projects.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.MyGridView;

/**
 * Binds the views of SubordinateTaskDialog by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class SubordinateTaskDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which makes a second unbind detectable.
   */
  private SubordinateTaskDialog target;

  /**
   * Runs on the UI thread; each lookup throws if its id is absent or the view is not of the stated
   * class.
   */
  @UiThread
  public SubordinateTaskDialog_ViewBinding(SubordinateTaskDialog target, View source) {
    this.target = target;

    target.create_start_time = Utils.findRequiredViewAsType(source, R.id.create_start_time, "field 'create_start_time'", TextView.class);
    target.create_end_time = Utils.findRequiredViewAsType(source, R.id.create_end_time, "field 'create_end_time'", TextView.class);
    target.end_start_time = Utils.findRequiredViewAsType(source, R.id.end_start_time, "field 'end_start_time'", TextView.class);
    target.end_end_time = Utils.findRequiredViewAsType(source, R.id.end_end_time, "field 'end_end_time'", TextView.class);
    target.btn_reset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'btn_reset'", Button.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", Button.class);
    // The field name differs from its id: taskName is bound from et_name.
    target.taskName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'taskName'", EditText.class);
    target.mUsersGrid = Utils.findRequiredViewAsType(source, R.id.users_grid, "field 'mUsersGrid'", MyGridView.class);
    target.radio_leader = Utils.findRequiredViewAsType(source, R.id.radio_leader, "field 'radio_leader'", RadioButton.class);
    target.radio_create = Utils.findRequiredViewAsType(source, R.id.radio_create, "field 'radio_create'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A copy is taken and the field is cleared first, so any second call fails at the null check
    // instead of clearing again.
    SubordinateTaskDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.create_start_time = null;
    target.create_end_time = null;
    target.end_start_time = null;
    target.end_end_time = null;
    target.btn_reset = null;
    target.btn_ok = null;
    target.taskName = null;
    target.mUsersGrid = null;
    target.radio_leader = null;
    target.radio_create = null;
  }
}

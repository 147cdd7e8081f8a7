/*
 * Fills AttendanceSettingsActivity's fields with a container and two parallel groups, one for the
 * start-of-work reminder and one for the off-work reminder. Each group is a LinearLayout row, a
 * SwitchCompat and a TextView. No listeners are attached here, so any behaviour for the switches
 * or rows has to be set up by the activity after binding. unbind only nulls the seven fields. It
 * may run once, and the activity must not use those fields afterwards.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendanceSettingsActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AttendanceSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and the guard in unbind depends on that.
   */
  private AttendanceSettingsActivity target;

  @UiThread
  public AttendanceSettingsActivity_ViewBinding(AttendanceSettingsActivity target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mBeforeWorkLayout = Utils.findRequiredViewAsType(source, R.id.start_work_remind_layout, "field 'mBeforeWorkLayout'", LinearLayout.class);
    // This lookup is typed, so a view at this id that is not a SwitchCompat fails binding with a
    // message naming mBeforeWorkSwitch.
    target.mBeforeWorkSwitch = Utils.findRequiredViewAsType(source, R.id.start_work_remind_switch, "field 'mBeforeWorkSwitch'", SwitchCompat.class);
    // Bound from work_remind_text, while its off-work counterpart uses off_work_remind_text, so
    // renaming either id in the layout needs the matching change here.
    target.mBeforeWorkText = Utils.findRequiredViewAsType(source, R.id.work_remind_text, "field 'mBeforeWorkText'", TextView.class);
    target.mAfterWorkLayout = Utils.findRequiredViewAsType(source, R.id.off_work_remind_layout, "field 'mAfterWorkLayout'", LinearLayout.class);
    target.mAfterWorkSwitch = Utils.findRequiredViewAsType(source, R.id.off_work_remind_switch, "field 'mAfterWorkSwitch'", SwitchCompat.class);
    target.mAfterWorkText = Utils.findRequiredViewAsType(source, R.id.off_work_remind_text, "field 'mAfterWorkText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fields below are nulled through the local copy, because this.target has just been
    // cleared.
    this.target = null;

    target.mContainer = null;
    target.mBeforeWorkLayout = null;
    target.mBeforeWorkSwitch = null;
    target.mBeforeWorkText = null;
    target.mAfterWorkLayout = null;
    target.mAfterWorkSwitch = null;
    target.mAfterWorkText = null;
  }
}

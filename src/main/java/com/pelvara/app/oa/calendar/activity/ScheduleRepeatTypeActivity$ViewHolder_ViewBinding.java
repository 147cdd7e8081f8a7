package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ScheduleRepeatTypeActivity.ViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleRepeatTypeActivity$ViewHolder_ViewBinding implements Unbinder {
  private ScheduleRepeatTypeActivity.ViewHolder target;

  @UiThread
  public ScheduleRepeatTypeActivity$ViewHolder_ViewBinding(ScheduleRepeatTypeActivity.ViewHolder target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.select_day_btn, "field 'checkBox'", CheckBox.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.content, "field 'textView'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.dividerLine, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRepeatTypeActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.textView = null;
    target.line = null;
  }
}

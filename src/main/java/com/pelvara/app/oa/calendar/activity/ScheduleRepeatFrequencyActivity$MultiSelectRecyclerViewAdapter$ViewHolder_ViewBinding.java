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
 * Binds the views of ScheduleRepeatFrequencyActivity.MultiSelectRecyclerViewAdapter.ViewHolder by
 * id. Every lookup is required, so a missing id or a view of the wrong type fails at bind time;
 * unbind clears them again.
 */
public class ScheduleRepeatFrequencyActivity$MultiSelectRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScheduleRepeatFrequencyActivity.MultiSelectRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public ScheduleRepeatFrequencyActivity$MultiSelectRecyclerViewAdapter$ViewHolder_ViewBinding(ScheduleRepeatFrequencyActivity.MultiSelectRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.select_week_btn, "field 'checkBox'", CheckBox.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.content, "field 'textView'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.dividerLine, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRepeatFrequencyActivity.MultiSelectRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.textView = null;
    target.line = null;
  }
}

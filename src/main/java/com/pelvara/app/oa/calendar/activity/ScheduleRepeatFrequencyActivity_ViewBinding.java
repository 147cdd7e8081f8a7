package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;

/**
 * Binds the views of ScheduleRepeatFrequencyActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleRepeatFrequencyActivity_ViewBinding implements Unbinder {
  private ScheduleRepeatFrequencyActivity target;

  @UiThread
  public ScheduleRepeatFrequencyActivity_ViewBinding(ScheduleRepeatFrequencyActivity target, View source) {
    this.target = target;

    target.wheel = Utils.findRequiredViewAsType(source, R.id.repeat_step_wheel, "field 'wheel'", AbstractWheel.class);
    target.tv_step = Utils.findRequiredViewAsType(source, R.id.step_content, "field 'tv_step'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRepeatFrequencyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wheel = null;
    target.tv_step = null;
    target.recyclerView = null;
  }
}

/*
 * Binds ScheduleRepeatEndTypeActivity's three checkboxes, two texts and a wheel into its fields.
 * It also makes three layouts clickable, so that each tap calls clickLayoutForever,
 * clickLayoutTime or clickLayoutNums on the activity. The three layouts have no activity fields;
 * they are kept here only so unbind can remove their listeners after nulling the activity's
 * fields. Construct on the UI thread, then call unbind once.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;

/**
 * Binds the views and listeners of ScheduleRepeatEndTypeActivity by id. Every lookup is required,
 * so a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleRepeatEndTypeActivity_ViewBinding implements Unbinder {
  private ScheduleRepeatEndTypeActivity target;

  private View viewLayoutForever;

  private View viewLayoutTime;

  private View viewLayoutNums;

  @UiThread
  public ScheduleRepeatEndTypeActivity_ViewBinding(final ScheduleRepeatEndTypeActivity target, View source) {
    this.target = target;

    View view;
    target.cb_forever = Utils.findRequiredViewAsType(source, R.id.checkbox_forever, "field 'cb_forever'", CheckBox.class);
    target.cb_nums = Utils.findRequiredViewAsType(source, R.id.checkbox_nums, "field 'cb_nums'", CheckBox.class);
    target.cb_time = Utils.findRequiredViewAsType(source, R.id.checkbox_time, "field 'cb_time'", CheckBox.class);
    target.tv_nums = Utils.findRequiredViewAsType(source, R.id.type_nums, "field 'tv_nums'", TextView.class);
    target.tv_Time = Utils.findRequiredViewAsType(source, R.id.type_time, "field 'tv_Time'", TextView.class);
    // The wheel is checked against AbstractWheel, so a subclass of it in the layout passes and any
    // other view fails.
    target.wheel = Utils.findRequiredViewAsType(source, R.id.repeat_step_wheel, "field 'wheel'", AbstractWheel.class);
    // Only a listener is attached. The description names the method, so a missing id reports which
    // click handler could not be bound.
    view = Utils.findRequiredView(source, R.id.layout_forever, "method 'clickLayoutForever'");
    viewLayoutForever = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the captured constructor parameter, so the call keeps working after unbind
        // nulls the target field, until the listener is removed.
        target.clickLayoutForever();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_time, "method 'clickLayoutTime'");
    viewLayoutTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLayoutTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_nums, "method 'clickLayoutNums'");
    viewLayoutNums = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLayoutNums();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleRepeatEndTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_forever = null;
    target.cb_nums = null;
    target.cb_time = null;
    target.tv_nums = null;
    target.tv_Time = null;
    target.wheel = null;

    // Removing the listeners is what stops taps from reaching the activity. These fields are
    // non-null because the constructor throws rather than leave one unset.
    viewLayoutForever.setOnClickListener(null);
    viewLayoutForever = null;
    viewLayoutTime.setOnClickListener(null);
    viewLayoutTime = null;
    viewLayoutNums.setOnClickListener(null);
    viewLayoutNums = null;
  }
}

package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of ScheduleNotifyActivity.ScheduleViewHolder by id. Every lookup is required, so
 * a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleNotifyActivity$ScheduleViewHolder_ViewBinding implements Unbinder {
  private ScheduleNotifyActivity.ScheduleViewHolder target;

  @UiThread
  public ScheduleNotifyActivity$ScheduleViewHolder_ViewBinding(ScheduleNotifyActivity.ScheduleViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.job = Utils.findRequiredViewAsType(source, R.id.job, "field 'job'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleNotifyActivity.ScheduleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.job = null;
  }
}

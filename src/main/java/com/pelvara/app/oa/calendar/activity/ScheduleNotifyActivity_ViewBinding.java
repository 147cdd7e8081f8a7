/*
 * Puts the list and the empty-state views of ScheduleNotifyActivity into the activity's fields by
 * id, and nulls them again in unbind. There are no click listeners, so unbind only has fields to
 * clear; it must follow the constructor once, on the UI thread.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ScheduleNotifyActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleNotifyActivity_ViewBinding implements Unbinder {
  private ScheduleNotifyActivity target;

  @UiThread
  public ScheduleNotifyActivity_ViewBinding(ScheduleNotifyActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Looked up with no type check, so any view type under this id is accepted, unlike the typed
    // lookups around it.
    target.empty_view = Utils.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.empty_image = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'empty_image'", ImageView.class);
    target.tv_empty_title = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
    target.tv_empty_hint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'tv_empty_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleNotifyActivity target = this.target;
    // A second unbind throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.empty_view = null;
    target.empty_image = null;
    target.tv_empty_title = null;
    target.tv_empty_hint = null;
  }
}

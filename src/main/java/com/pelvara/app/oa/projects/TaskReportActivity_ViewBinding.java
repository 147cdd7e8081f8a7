/*
 * Attaches the eighteen views of TaskReportActivity's layout to its fields and clears them on
 * unbind. Besides a list and a cover view, most views come in three matching sets named complete,
 * create and delay, each with a layout, two text views and an arrow. Two selector texts and the
 * week-or-month and year labels complete the set.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of TaskReportActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class TaskReportActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind.
   */
  private TaskReportActivity target;

  /**
   * Called on the main thread with the inflated root view. A missing id or a view of the wrong
   * class stops the bind with an exception at that lookup.
   */
  @UiThread
  public TaskReportActivity_ViewBinding(TaskReportActivity target, View source) {
    this.target = target;

    // Bound from pull_refresh_list rather than from an id named after the field, and that view
    // must be a RecyclerView.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'recycleView'", RecyclerView.class);
    // This uses plain findRequiredView with no cast, so any kind of view under cover_layout is
    // accepted.
    target.mCoverView = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverView'");
    target.completeLayout = Utils.findRequiredViewAsType(source, R.id.completeLayout, "field 'completeLayout'", RelativeLayout.class);
    target.createLayout = Utils.findRequiredViewAsType(source, R.id.createLayout, "field 'createLayout'", RelativeLayout.class);
    target.delayLayout = Utils.findRequiredViewAsType(source, R.id.delayLayout, "field 'delayLayout'", RelativeLayout.class);
    target.complete = Utils.findRequiredViewAsType(source, R.id.complete, "field 'complete'", TextView.class);
    target.create = Utils.findRequiredViewAsType(source, R.id.create, "field 'create'", TextView.class);
    target.delay = Utils.findRequiredViewAsType(source, R.id.delay, "field 'delay'", TextView.class);
    target.completeTask = Utils.findRequiredViewAsType(source, R.id.completeTask, "field 'completeTask'", TextView.class);
    target.createTask = Utils.findRequiredViewAsType(source, R.id.createTask, "field 'createTask'", TextView.class);
    target.delayTask = Utils.findRequiredViewAsType(source, R.id.delayTask, "field 'delayTask'", TextView.class);
    target.completeArrow = Utils.findRequiredViewAsType(source, R.id.completeArrow, "field 'completeArrow'", ImageView.class);
    target.delayArrow = Utils.findRequiredViewAsType(source, R.id.delayArrow, "field 'delayArrow'", ImageView.class);
    target.createArrow = Utils.findRequiredViewAsType(source, R.id.createArrow, "field 'createArrow'", ImageView.class);
    target.upSelector = Utils.findRequiredViewAsType(source, R.id.upSelector, "field 'upSelector'", TextView.class);
    target.downSelector = Utils.findRequiredViewAsType(source, R.id.downSelector, "field 'downSelector'", TextView.class);
    target.weekOrmouth = Utils.findRequiredViewAsType(source, R.id.weekOrmouth, "field 'weekOrmouth'", TextView.class);
    target.yearTxt = Utils.findRequiredViewAsType(source, R.id.yearTxt, "field 'yearTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied and cleared first, so a second call finds null and throws.
    TaskReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.mCoverView = null;
    target.completeLayout = null;
    target.createLayout = null;
    target.delayLayout = null;
    target.complete = null;
    target.create = null;
    target.delay = null;
    target.completeTask = null;
    target.createTask = null;
    target.delayTask = null;
    target.completeArrow = null;
    target.delayArrow = null;
    target.createArrow = null;
    target.upSelector = null;
    target.downSelector = null;
    target.weekOrmouth = null;
    target.yearTxt = null;
  }
}

/*
 * Attaches the twelve views of TaskHomeActivity's layout to its fields and detaches them again.
 * The constructor searches the given root view for each id and writes the match straight into the
 * activity's field. unbind later nulls the same fields and drops the activity reference, so each
 * instance binds once and can be unbound only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of TaskHomeActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class TaskHomeActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a second unbind is detected.
   */
  private TaskHomeActivity target;

  /**
   * Must run on the main thread once the layout has been inflated into source. Lookups run in
   * order, so if one id fails, the fields set before it stay filled and the rest stay null.
   */
  @UiThread
  public TaskHomeActivity_ViewBinding(TaskHomeActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.task_home_now = Utils.findRequiredViewAsType(source, R.id.task_home_now, "field 'task_home_now'", RelativeLayout.class);
    target.task_home_recent = Utils.findRequiredViewAsType(source, R.id.task_home_recent, "field 'task_home_recent'", RelativeLayout.class);
    target.task_home_all = Utils.findRequiredViewAsType(source, R.id.task_home_all, "field 'task_home_all'", RelativeLayout.class);
    target.task_home_copy = Utils.findRequiredViewAsType(source, R.id.task_home_copy, "field 'task_home_copy'", RelativeLayout.class);
    target.task_home_undering = Utils.findRequiredViewAsType(source, R.id.task_home_undering, "field 'task_home_undering'", RelativeLayout.class);
    target.task_home_create = Utils.findRequiredViewAsType(source, R.id.task_home_create, "field 'task_home_create'", RelativeLayout.class);
    target.task_home_allocat = Utils.findRequiredViewAsType(source, R.id.task_home_allocat, "field 'task_home_allocat'", RelativeLayout.class);
    target.task_now_count = Utils.findRequiredViewAsType(source, R.id.task_now_count, "field 'task_now_count'", TextView.class);
    target.task_recent_count = Utils.findRequiredViewAsType(source, R.id.task_recent_count, "field 'task_recent_count'", TextView.class);
    target.task_all_count = Utils.findRequiredViewAsType(source, R.id.task_all_count, "field 'task_all_count'", TextView.class);
    target.task_home_report = Utils.findRequiredViewAsType(source, R.id.task_home_report, "field 'task_home_report'", RelativeLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is read and cleared before the fields are touched, so a repeated call throws
    // instead of silently nulling fields a second time.
    TaskHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.task_home_now = null;
    target.task_home_recent = null;
    target.task_home_all = null;
    target.task_home_copy = null;
    target.task_home_undering = null;
    target.task_home_create = null;
    target.task_home_allocat = null;
    target.task_now_count = null;
    target.task_recent_count = null;
    target.task_all_count = null;
    target.task_home_report = null;
    target.fab = null;
  }
}

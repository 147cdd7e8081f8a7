/*
 * Attaches eight views of TaskRemindActivity's layout to the activity's fields: three check boxes,
 * two linear layouts and three relative layouts. unbind nulls them again so the activity no longer
 * holds its views.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of TaskRemindActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class TaskRemindActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Null means the views are already unbound.
   */
  private TaskRemindActivity target;

  @UiThread
  public TaskRemindActivity_ViewBinding(TaskRemindActivity target, View source) {
    this.target = target;

    target.checkbox1 = Utils.findRequiredViewAsType(source, R.id.checkbox1, "field 'checkbox1'", CheckBox.class);
    target.checkbox2 = Utils.findRequiredViewAsType(source, R.id.checkbox2, "field 'checkbox2'", CheckBox.class);
    target.checkbox3 = Utils.findRequiredViewAsType(source, R.id.checkbox3, "field 'checkbox3'", CheckBox.class);
    // Here the field name differs from the id: task_remind_container fills taskRemindContainer,
    // and below, create_remind fills createRemind.
    target.taskRemindContainer = Utils.findRequiredViewAsType(source, R.id.task_remind_container, "field 'taskRemindContainer'", LinearLayout.class);
    target.createRemind = Utils.findRequiredViewAsType(source, R.id.create_remind, "field 'createRemind'", LinearLayout.class);
    target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'layout1'", RelativeLayout.class);
    target.layout2 = Utils.findRequiredViewAsType(source, R.id.layout2, "field 'layout2'", RelativeLayout.class);
    target.layout3 = Utils.findRequiredViewAsType(source, R.id.layout3, "field 'layout3'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskRemindActivity target = this.target;
    // A second unbind fails here, because the first one already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox1 = null;
    target.checkbox2 = null;
    target.checkbox3 = null;
    target.taskRemindContainer = null;
    target.createRemind = null;
    target.layout1 = null;
    target.layout2 = null;
    target.layout3 = null;
  }
}

/*
 * Fills the five view fields of a TaskSelectProjectActivity.ItemViewHolder from a project row view
 * and clears them in unbind. The constructor looks up each view by id in the source view, and the
 * required lookups fail if a view is missing or has the wrong type.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskSelectProjectActivity$ItemViewHolder_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity.ItemViewHolder holder;

  @UiThread
  public TaskSelectProjectActivity$ItemViewHolder_ViewBinding(TaskSelectProjectActivity.ItemViewHolder holder,
      View source) {
    this.holder = holder;

    // Each string names the field, so a failed lookup points to the field that could not be bound.
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    holder.taskBoard = Utils.findRequiredViewAsType(source, R.id.task_board, "field 'taskBoard'", TextView.class);
    holder.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", ImageView.class);
    holder.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    holder.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity.ItemViewHolder holder = this.holder;
    // The holder reference marks whether the fields are bound: unbind clears it first, so a second
    // call throws instead of clearing the fields again.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.tvName = null;
    holder.taskBoard = null;
    holder.right = null;
    holder.arrow = null;
    holder.line = null;
  }
}

package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of TaskSelectProjectActivity.BoardItemViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class TaskSelectProjectActivity$BoardItemViewHolder_ViewBinding implements Unbinder {
  private TaskSelectProjectActivity.BoardItemViewHolder target;

  @UiThread
  public TaskSelectProjectActivity$BoardItemViewHolder_ViewBinding(TaskSelectProjectActivity.BoardItemViewHolder target, View source) {
    this.target = target;

    target.img_select = Utils.findRequiredViewAsType(source, R.id.img_select, "field 'img_select'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSelectProjectActivity.BoardItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_select = null;
    target.tv_title = null;
    target.divider = null;
  }
}

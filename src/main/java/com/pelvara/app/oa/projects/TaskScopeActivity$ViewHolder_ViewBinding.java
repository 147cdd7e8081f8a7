package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of TaskScopeActivity.ViewHolder by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class TaskScopeActivity$ViewHolder_ViewBinding implements Unbinder {
  private TaskScopeActivity.ViewHolder target;

  @UiThread
  public TaskScopeActivity$ViewHolder_ViewBinding(TaskScopeActivity.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.imageTx = Utils.findRequiredViewAsType(source, R.id.image_tx, "field 'imageTx'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.btnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskScopeActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.imageTx = null;
    target.tvName = null;
    target.btnDelete = null;
  }
}

package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of HrmToDoListWorkAdapter.HrmTodoViewHolder by id. Every lookup is required, so
 * a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class HrmToDoListWorkAdapter$HrmTodoViewHolder_ViewBinding implements Unbinder {
  private HrmToDoListWorkAdapter.HrmTodoViewHolder target;

  @UiThread
  public HrmToDoListWorkAdapter$HrmTodoViewHolder_ViewBinding(HrmToDoListWorkAdapter.HrmTodoViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmToDoListWorkAdapter.HrmTodoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.time = null;
    target.content = null;
  }
}

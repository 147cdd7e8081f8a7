package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ApprovalStatusListActivity.StatusViewHolder by id. Every lookup is required,
 * so a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ApprovalStatusListActivity$StatusViewHolder_ViewBinding implements Unbinder {
  private ApprovalStatusListActivity.StatusViewHolder target;

  @UiThread
  public ApprovalStatusListActivity$StatusViewHolder_ViewBinding(ApprovalStatusListActivity.StatusViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalStatusListActivity.StatusViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.check = null;
  }
}

package com.pelvara.app.oa.crm.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ChangeProgressDialog.ChangeViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChangeProgressDialog$ChangeViewHolder_ViewBinding implements Unbinder {
  private ChangeProgressDialog.ChangeViewHolder target;

  @UiThread
  public ChangeProgressDialog$ChangeViewHolder_ViewBinding(ChangeProgressDialog.ChangeViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.cbProgress = Utils.findRequiredViewAsType(source, R.id.cb_progress, "field 'cbProgress'", CheckBox.class);
    target.dividerLine = Utils.findRequiredView(source, R.id.dividerLine, "field 'dividerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeProgressDialog.ChangeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.cbProgress = null;
    target.dividerLine = null;
  }
}

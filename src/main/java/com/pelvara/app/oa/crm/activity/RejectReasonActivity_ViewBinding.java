package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of RejectReasonActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class RejectReasonActivity_ViewBinding implements Unbinder {
  private RejectReasonActivity target;

  @UiThread
  public RejectReasonActivity_ViewBinding(RejectReasonActivity target, View source) {
    this.target = target;

    target.etRejectReason = Utils.findRequiredViewAsType(source, R.id.tv_reject_reason, "field 'etRejectReason'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RejectReasonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etRejectReason = null;
  }
}

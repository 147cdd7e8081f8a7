package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

/**
 * Binds the views of ContractSelectTimeActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContractSelectTimeActivity_ViewBinding implements Unbinder {
  private ContractSelectTimeActivity target;

  @UiThread
  public ContractSelectTimeActivity_ViewBinding(ContractSelectTimeActivity target, View source) {
    this.target = target;

    target.mBeginDate = Utils.findRequiredViewAsType(source, R.id.begin_date, "field 'mBeginDate'", GeneralItemView.class);
    target.mEndDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'mEndDate'", GeneralItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractSelectTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBeginDate = null;
    target.mEndDate = null;
  }
}

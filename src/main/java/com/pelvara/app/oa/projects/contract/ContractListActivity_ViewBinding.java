package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;

/**
 * Binds the views of ContractListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContractListActivity_ViewBinding implements Unbinder {
  private ContractListActivity target;

  @UiThread
  public ContractListActivity_ViewBinding(ContractListActivity target, View source) {
    this.target = target;

    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.mContractTabOptionView = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mContractTabOptionView'", ContractTabOptionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.mContractTabOptionView = null;
  }
}

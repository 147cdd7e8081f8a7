/*
 * Looks up the activity's tab bar and floating button by id when the activity is bound, and sets
 * those fields back to null on unbind.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;

public class ContractListCustomActivity_ViewBinding implements Unbinder {
  private ContractListCustomActivity target;

  @UiThread
  public ContractListCustomActivity_ViewBinding(ContractListCustomActivity target, View source) {
    this.target = target;

    // The lookup throws if the view is missing or of the wrong type; the quoted text names the
    // field in that error.
    target.mContractTabOptionView = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mContractTabOptionView'", ContractTabOptionView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractListCustomActivity target = this.target;
    // A second unbind throws, because the target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContractTabOptionView = null;
    target.fab = null;
  }
}

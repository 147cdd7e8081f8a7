/*
 * Binds the approval history fragment's single status view. The constructor looks it up by id and
 * stores it on the fragment. unbind clears it again and refuses a second call.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractHighApproveStatusView;

public class ContractHighApprHistFragment_ViewBinding implements Unbinder {
  private ContractHighApprHistFragment histFragment;

  @UiThread
  public ContractHighApprHistFragment_ViewBinding(ContractHighApprHistFragment histFragment,
                                                  View source) {
    this.histFragment = histFragment;
    // Throws if R.id.approve_status is missing from source or is not a
    // ContractHighApproveStatusView.
    histFragment.mApproveStatusView = Utils.findRequiredViewAsType(source, R.id.approve_status, "field 'mApproveStatusView'", ContractHighApproveStatusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractHighApprHistFragment histFragment = this.histFragment;
    if (histFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the member first means any later unbind throws at the guard above.
    this.histFragment = null;
    histFragment.mApproveStatusView = null;
  }
}

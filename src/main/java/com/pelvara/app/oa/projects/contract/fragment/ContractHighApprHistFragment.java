/*
 * Shows the contract approval history. onCreateView inflates the layout and binds the status view.
 * It then takes the approval record and a status flag from App's object store under fixed keys.
 * refreshApproveStatus resets the status view and passes both values to it.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.view.ContractHighApproveStatusView;
import com.pelvara.lib.sdk.utils.App;

public class ContractHighApprHistFragment extends ContractBaseFragment {

  @BindView(R.id.approve_status)
  ContractHighApproveStatusView mApproveStatusView;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_high_approval_history, container, false);
    // Binding must come before refreshApproveStatus, since mApproveStatusView stays null until
    // this call sets it.
    ButterKnife.bind(this, view);
    ApprovalModel approvalModel = (ApprovalModel) App.takeObject("CONTRACT_APPROVAL_RECORD_DATA");
    // The value is cast to Boolean, so whatever is stored under this key must be a Boolean or
    // null.
    Boolean isMy = (Boolean) App.takeObject("CONTRACT_STATUS", false);
    refreshApproveStatus(approvalModel, isMy);
    return view;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Relies on mApproveStatusView already being bound; the view is cleared before setStatus
   * receives the record and flag.
   */
  private void refreshApproveStatus(ApprovalModel approvalModel,
                                    Boolean isMy) {
    mApproveStatusView.clearViews();
    mApproveStatusView.setStatus(approvalModel, isMy);
  }

}

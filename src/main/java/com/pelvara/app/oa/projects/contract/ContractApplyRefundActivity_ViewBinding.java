/*
 * Connects ContractApplyRefundActivity to its layout for ButterKnife: the constructor finds each
 * annotated view by id in the given root and stores it in the activity's field. unbind clears
 * those fields again. ButterKnife.bind(this) in the activity's onCreate resolves to this class, so
 * every field it fills is ready before the rest of onCreate runs.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class ContractApplyRefundActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. It is set to null there so a second unbind can be
   * detected.
   */
  private ContractApplyRefundActivity target;

  @UiThread
  public ContractApplyRefundActivity_ViewBinding(ContractApplyRefundActivity target, View source) {
    this.target = target;

    // The order of the assignments does not matter, since each field is set on its own. Adding a
    // @BindView field to the activity requires a matching lookup here and a matching null
    // assignment in unbind.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvCustomerType = Utils.findRequiredViewAsType(source, R.id.tv_customer_type, "field 'tvCustomerType'", TextView.class);
    target.tvSignDate = Utils.findRequiredViewAsType(source, R.id.tv_sign_date, "field 'tvSignDate'", TextView.class);
    target.tvDueDate = Utils.findRequiredViewAsType(source, R.id.tv_due_date, "field 'tvDueDate'", TextView.class);
    target.tvContractAmount = Utils.findRequiredViewAsType(source, R.id.tv_contract_amount, "field 'tvContractAmount'", TextView.class);
    target.tvReceivingAmount = Utils.findRequiredViewAsType(source, R.id.tv_receiving_amount, "field 'tvReceivingAmount'", TextView.class);
    target.tvCompletion = Utils.findRequiredViewAsType(source, R.id.tv_completion, "field 'tvCompletion'", TextView.class);
    target.tvSignatoryOur = Utils.findRequiredViewAsType(source, R.id.tv_signatory_our, "field 'tvSignatoryOur'", TextView.class);
    target.tvSignatoryCustomer = Utils.findRequiredViewAsType(source, R.id.tv_signatory_customer, "field 'tvSignatoryCustomer'", TextView.class);
    target.tvContractNote = Utils.findRequiredViewAsType(source, R.id.tv_contract_note, "field 'tvContractNote'", TextView.class);
    target.refundAmount = Utils.findRequiredViewAsType(source, R.id.refund_amount, "field 'refundAmount'", GeneralItemView.class);
    target.refundType = Utils.findRequiredViewAsType(source, R.id.refund_type, "field 'refundType'", GeneralItemView.class);
    target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
    target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
    target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
    target.contractPicContainer = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractPicContainer'", ContractImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvRefundNote = Utils.findRequiredViewAsType(source, R.id.tv_refund_note, "field 'tvRefundNote'", TextView.class);
    target.layoutFile = Utils.findRequiredViewAsType(source, R.id.layout_file, "field 'layoutFile'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractApplyRefundActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view reference is nulled so the activity stops holding views after unbinding; code
    // that touches these fields afterwards gets null.
    target.tvName = null;
    target.tvNumber = null;
    target.tvCustomerName = null;
    target.tvCustomerType = null;
    target.tvSignDate = null;
    target.tvDueDate = null;
    target.tvContractAmount = null;
    target.tvReceivingAmount = null;
    target.tvCompletion = null;
    target.tvSignatoryOur = null;
    target.tvSignatoryCustomer = null;
    target.tvContractNote = null;
    target.refundAmount = null;
    target.refundType = null;
    target.paymentDate = null;
    target.contractNote = null;
    target.contractFileContainer = null;
    target.contractFile = null;
    target.contractPicContainer = null;
    target.scrollView = null;
    target.tvRefundNote = null;
    target.layoutFile = null;
  }
}

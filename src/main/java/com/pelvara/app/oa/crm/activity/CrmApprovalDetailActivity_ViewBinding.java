/*
 * Wires twenty fields of the approval detail screen to views found under one root view: status
 * text and image, customer, contract, creator avatar and name, the create, submit and finish
 * times, approver, description, refund reason, and the bottom bar with its cancel, pass and reject
 * buttons. The constructor fills these fields and unbind empties them. The kept target reference
 * is also the flag that shows whether the binding is still live.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of CrmApprovalDetailActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CrmApprovalDetailActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can reach the same activity. It becomes null once unbind has run,
   * which is how a second unbind is detected.
   */
  private CrmApprovalDetailActivity target;

  /**
   * Marked for the UI thread because it reads the view tree. Each quoted string only names the
   * field in the exception text when an id is absent or the view has another class, so it should
   * match the field for that message to help.
   */
  @UiThread
  public CrmApprovalDetailActivity_ViewBinding(CrmApprovalDetailActivity target, View source) {
    this.target = target;

    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_crm_approval_status, "field 'tvState'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvContractName = Utils.findRequiredViewAsType(source, R.id.tv_approval_contract_name, "field 'tvContractName'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.approval_creator_avatar, "field 'avatar'", SimpleDraweeView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_approval_creator_name, "field 'tvContactName'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_create_time, "field 'tvCreateTime'", TextView.class);
    target.tvApprovalSubmitTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_submit_time, "field 'tvApprovalSubmitTime'", TextView.class);
    target.tvApprovalPerson = Utils.findRequiredViewAsType(source, R.id.tv_approval_people, "field 'tvApprovalPerson'", TextView.class);
    target.layoutContract = Utils.findRequiredViewAsType(source, R.id.linear_layout_approval_contract, "field 'layoutContract'", LinearLayout.class);
    target.tvRejectReason = Utils.findRequiredViewAsType(source, R.id.tv_reject_approval_reason, "field 'tvRejectReason'", TextView.class);
    target.imgState = Utils.findRequiredViewAsType(source, R.id.img_reject_approval, "field 'imgState'", ImageView.class);
    target.tvApprovalFinishTime = Utils.findRequiredViewAsType(source, R.id.tv_approval_finish_time, "field 'tvApprovalFinishTime'", TextView.class);
    target.layoutDescription = Utils.findRequiredViewAsType(source, R.id.rl_approval_description, "field 'layoutDescription'", RelativeLayout.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_approval_description, "field 'tvDescription'", TextView.class);
    // Looked up as a plain View with no cast, so any kind of view is accepted for this id, unlike
    // the typed lookups around it.
    target.layoutRefundReason = Utils.findRequiredView(source, R.id.layout_refund_reason, "field 'layoutRefundReason'");
    target.tvRefundReason = Utils.findRequiredViewAsType(source, R.id.tv_refund_reason, "field 'tvRefundReason'", TextView.class);
    target.layoutOperation = Utils.findRequiredViewAsType(source, R.id.layout_bottom_operation, "field 'layoutOperation'", LinearLayout.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.layout_bottom_cancel, "field 'btnCancel'", FrameLayout.class);
    target.btnPass = Utils.findRequiredViewAsType(source, R.id.layout_pass_approval, "field 'btnPass'", FrameLayout.class);
    target.btnReject = Utils.findRequiredViewAsType(source, R.id.layout_reject_approval, "field 'btnReject'", FrameLayout.class);
  }

  /**
   * CallSuper means a subclass that overrides unbind has to call this version too, or these fields
   * stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    CrmApprovalDetailActivity target = this.target;
    // A second call finds the reference already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the activity's hold on the views of a layout it no longer
    // shows. Every field bound in the constructor is cleared here.
    target.tvState = null;
    target.tvCustomerName = null;
    target.tvContractName = null;
    target.avatar = null;
    target.tvContactName = null;
    target.tvCreateTime = null;
    target.tvApprovalSubmitTime = null;
    target.tvApprovalPerson = null;
    target.layoutContract = null;
    target.tvRejectReason = null;
    target.imgState = null;
    target.tvApprovalFinishTime = null;
    target.layoutDescription = null;
    target.tvDescription = null;
    target.layoutRefundReason = null;
    target.tvRefundReason = null;
    target.layoutOperation = null;
    target.btnCancel = null;
    target.btnPass = null;
    target.btnReject = null;
  }
}

/*
 * Connects the views of a ContractMainActivity's inflated layout to that activity's fields, and
 * later disconnects them. The constructor finds each view by resource id under the given source
 * view and stores it in the matching field of the target, with most views cast to their expected
 * widget class. unbind then sets those same fields to null and drops its reference to the
 * activity. The constructor must run on the UI thread once the layout exists, and unbind can
 * succeed only once for each binding.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * The target reference doubles as the state flag: non-null means the fields are bound, null means
 * unbind has already run.
 */
public class ContractMainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind.
   */
  private ContractMainActivity target;

  /**
   * Each lookup is required, so ButterKnife's Utils throws if any id is missing under source. The
   * quoted field description appears only in that error message.
   */
  @UiThread
  public ContractMainActivity_ViewBinding(ContractMainActivity target, View source) {
    // Stored first, so unbind can later find the activity whose fields it must clear.
    this.target = target;

    // The typed lookups also check the found view's class, so changing a widget's type in the
    // layout without changing it here makes binding fail.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", ScrollView.class);
    target.contractListLayout = Utils.findRequiredViewAsType(source, R.id.contract_list_layout, "field 'contractListLayout'", RelativeLayout.class);
    target.contractReceivePlanLayout = Utils.findRequiredViewAsType(source, R.id.contract_receive_plan_layout, "field 'contractReceivePlanLayout'", RelativeLayout.class);
    target.contractPaymentPlanLayout = Utils.findRequiredViewAsType(source, R.id.contract_payment_plan_layout, "field 'contractPaymentPlanLayout'", RelativeLayout.class);
    target.contractRecordReceiveLayout = Utils.findRequiredViewAsType(source, R.id.contract_record_receive_layout, "field 'contractRecordReceiveLayout'", RelativeLayout.class);
    target.contractRecordPaymentLayout = Utils.findRequiredViewAsType(source, R.id.contract_record_payment_layout, "field 'contractRecordPaymentLayout'", RelativeLayout.class);
    target.contractReceiveInvoiceLayout = Utils.findRequiredViewAsType(source, R.id.contract_receive_invoice_layout, "field 'contractReceiveInvoiceLayout'", RelativeLayout.class);
    target.contractPaymentInvoiceLayout = Utils.findRequiredViewAsType(source, R.id.contract_payment_invoice_layout, "field 'contractPaymentInvoiceLayout'", RelativeLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.tvMy = Utils.findRequiredViewAsType(source, R.id.tvMy, "field 'tvMy'", TextView.class);
    // findRequiredView returns a plain View with no class check. The same holds for view02,
    // frameContract and rlBadgeLayout.
    target.view01 = Utils.findRequiredView(source, R.id.view01, "field 'view01'");
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tvNotice, "field 'tvNotice'", TextView.class);
    target.view02 = Utils.findRequiredView(source, R.id.view02, "field 'view02'");
    target.contractUnread = Utils.findRequiredViewAsType(source, R.id.contract_unread, "field 'contractUnread'", TextView.class);
    target.contractApplyLayout = Utils.findRequiredViewAsType(source, R.id.contract_apply_layout, "field 'contractApplyLayout'", FrameLayout.class);
    target.recordUnread = Utils.findRequiredViewAsType(source, R.id.record_unread, "field 'recordUnread'", TextView.class);
    target.recordApplyLayout = Utils.findRequiredViewAsType(source, R.id.record_apply_layout, "field 'recordApplyLayout'", FrameLayout.class);
    target.invoiceUnread = Utils.findRequiredViewAsType(source, R.id.invoice_unread, "field 'invoiceUnread'", TextView.class);
    target.invoiceApplyLayout = Utils.findRequiredViewAsType(source, R.id.invoice_apply_layout, "field 'invoiceApplyLayout'", FrameLayout.class);
    target.allApplyLayout = Utils.findRequiredViewAsType(source, R.id.all_apply_layout, "field 'allApplyLayout'", FrameLayout.class);
    target.apply_layout = Utils.findRequiredViewAsType(source, R.id.apply_layout, "field 'apply_layout'", RelativeLayout.class);
    target.tvContract = Utils.findRequiredViewAsType(source, R.id.tv_contract, "field 'tvContract'", TextView.class);
    target.frameContract = Utils.findRequiredView(source, R.id.frame_contract, "field 'frameContract'");
    // The received and payment sections each bind four views in the same pattern: a selected
    // label, a LinearLayout list container, a more label and an empty-state label.
    target.receivedSelected = Utils.findRequiredViewAsType(source, R.id.received_selected, "field 'receivedSelected'", TextView.class);
    target.receivedListView = Utils.findRequiredViewAsType(source, R.id.receivedListView, "field 'receivedListView'", LinearLayout.class);
    target.receivedMore = Utils.findRequiredViewAsType(source, R.id.received_more, "field 'receivedMore'", TextView.class);
    target.receivedEmptyView = Utils.findRequiredViewAsType(source, R.id.received_emptyView, "field 'receivedEmptyView'", TextView.class);
    target.paymentSelected = Utils.findRequiredViewAsType(source, R.id.payment_selected, "field 'paymentSelected'", TextView.class);
    target.paymentListView = Utils.findRequiredViewAsType(source, R.id.paymentListView, "field 'paymentListView'", LinearLayout.class);
    target.paymentMore = Utils.findRequiredViewAsType(source, R.id.payment_more, "field 'paymentMore'", TextView.class);
    target.paymentEmptyView = Utils.findRequiredViewAsType(source, R.id.payment_emptyView, "field 'paymentEmptyView'", TextView.class);
    target.rlBadgeLayout = Utils.findRequiredView(source, R.id.rlBadgeLayout, "field 'rlBadgeLayout'");
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  /**
   * Marked CallSuper, so a subclass that overrides this must still call it, or the activity keeps
   * its view references.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContractMainActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    // Nulls every field the constructor assigned, in the same order. After this the activity holds
    // none of these views, and code that touches them gets null.
    target.mScrollView = null;
    target.contractListLayout = null;
    target.contractReceivePlanLayout = null;
    target.contractPaymentPlanLayout = null;
    target.contractRecordReceiveLayout = null;
    target.contractRecordPaymentLayout = null;
    target.contractReceiveInvoiceLayout = null;
    target.contractPaymentInvoiceLayout = null;
    target.fab = null;
    target.tvMy = null;
    target.view01 = null;
    target.tvNotice = null;
    target.view02 = null;
    target.contractUnread = null;
    target.contractApplyLayout = null;
    target.recordUnread = null;
    target.recordApplyLayout = null;
    target.invoiceUnread = null;
    target.invoiceApplyLayout = null;
    target.allApplyLayout = null;
    target.apply_layout = null;
    target.tvContract = null;
    target.frameContract = null;
    target.receivedSelected = null;
    target.receivedListView = null;
    target.receivedMore = null;
    target.receivedEmptyView = null;
    target.paymentSelected = null;
    target.paymentListView = null;
    target.paymentMore = null;
    target.paymentEmptyView = null;
    target.rlBadgeLayout = null;
    target.ivSelect = null;
  }
}

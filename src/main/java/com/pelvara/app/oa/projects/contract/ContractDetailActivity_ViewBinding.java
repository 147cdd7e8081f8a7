/*
 * Binds the contract detail screen's layout views to fields of a ContractDetailActivity and wires
 * its thirteen bottom action buttons to the activity's onclick method, using ButterKnife's
 * Unbinder contract. The constructor looks up every view under the given root, casts each to the
 * field's declared type, and stores it on the activity. For each bottom button it also keeps its
 * own reference to the view, so that unbind can later detach the click listener it installed.
 * Calls must come in the order constructor then unbind, once each. A second unbind throws instead
 * of doing nothing.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractProgress;

public class ContractDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It is non-null from construction until unbind, and
   * unbind uses null here as its "already cleared" marker.
   */
  private ContractDetailActivity target;

  /**
   * Holds the delete button's view, as do the other twelve fields below for their buttons, so
   * unbind can remove the listener set in the constructor even though the activity's field for
   * that button is nulled first.
   */
  private View bottomDeleteView;

  private View bottomSubmitView;

  private View bottomEditView;

  private View bottomRevokeView;

  private View bottomUrgeView;

  private View bottomRejectView;

  private View bottomApprovalView;

  private View bottomAbolishView;

  private View bottomChangeView;

  private View bottomReceivePayView;

  private View bottomInvoiceView;

  private View bottomRefundView;

  private View bottomMoreView;

  /**
   * Runs every lookup in sequence against source, which must be the root that contains all these
   * ids. The first missing id or wrong view type throws an IllegalStateException, and the fields
   * before it stay assigned while the fields after it stay unset.
   */
  @UiThread
  public ContractDetailActivity_ViewBinding(ContractDetailActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each button, so the same instance can be cast, stored and given
    // a listener in turn.
    View view;
    // findRequiredViewAsType fails with an exception whose message includes the quoted description
    // if the id is absent or the view is not a RelativeLayout, so the layout must declare these
    // exact types.
    target.relative_total = Utils.findRequiredViewAsType(source, R.id.relative_total, "field 'relative_total'", RelativeLayout.class);
    target.relative_bg1 = Utils.findRequiredViewAsType(source, R.id.relative_bg1, "field 'relative_bg1'", RelativeLayout.class);
    target.relative_bg2 = Utils.findRequiredViewAsType(source, R.id.relative_bg2, "field 'relative_bg2'", RelativeLayout.class);
    // No type argument here, so any View subclass in the layout satisfies this field and the next
    // one.
    target.view_bg1 = Utils.findRequiredView(source, R.id.view_bg1, "field 'view_bg1'");
    target.view_bg2 = Utils.findRequiredView(source, R.id.view_bg2, "field 'view_bg2'");
    target.layoutOne = Utils.findRequiredViewAsType(source, R.id.layout_one, "field 'layoutOne'", RelativeLayout.class);
    target.layoutTwo = Utils.findRequiredViewAsType(source, R.id.layout_two, "field 'layoutTwo'", RelativeLayout.class);
    target.layoutUp = Utils.findRequiredViewAsType(source, R.id.relative_up, "field 'layoutUp'", RelativeLayout.class);
    target.dashboard = Utils.findRequiredView(source, R.id.dashboard, "field 'dashboard'");
    target.relativeDown = Utils.findRequiredViewAsType(source, R.id.relative_down, "field 'relativeDown'", RelativeLayout.class);
    target.imgFinish = Utils.findRequiredViewAsType(source, R.id.imgFinish, "field 'imgFinish'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", TextView.class);
    target.contractNumber = Utils.findRequiredViewAsType(source, R.id.contract_number, "field 'contractNumber'", TextView.class);
    target.contractType = Utils.findRequiredViewAsType(source, R.id.contract_type, "field 'contractType'", TextView.class);
    target.statusImg = Utils.findRequiredViewAsType(source, R.id.status_img, "field 'statusImg'", ImageView.class);
    target.approvaledTxt = Utils.findRequiredViewAsType(source, R.id.approvaled_txt, "field 'approvaledTxt'", TextView.class);
    target.line11 = Utils.findRequiredViewAsType(source, R.id.line11, "field 'line11'", ImageView.class);
    target.tvProjectText = Utils.findRequiredViewAsType(source, R.id.tv_project_text, "field 'tvProjectText'", TextView.class);
    target.tvProject = Utils.findRequiredViewAsType(source, R.id.tv_project, "field 'tvProject'", TextView.class);
    target.tvContractPeopleText = Utils.findRequiredViewAsType(source, R.id.tv_contract_people_text, "field 'tvContractPeopleText'", TextView.class);
    target.tvContractPeople = Utils.findRequiredViewAsType(source, R.id.tv_contract_people, "field 'tvContractPeople'", TextView.class);
    target.tvContractMoneyText = Utils.findRequiredViewAsType(source, R.id.tv_contract_money_text, "field 'tvContractMoneyText'", TextView.class);
    target.tvContractMoney = Utils.findRequiredViewAsType(source, R.id.tv_contract_money, "field 'tvContractMoney'", TextView.class);
    target.tvReceiveProgressText = Utils.findRequiredViewAsType(source, R.id.tv_receive_progress_text, "field 'tvReceiveProgressText'", TextView.class);
    // Cast to the app's own ContractProgress class, so the layout must declare this id with that
    // class or a subclass rather than a plain TextView.
    target.tvReceiveProgress = Utils.findRequiredViewAsType(source, R.id.tv_receive_progress, "field 'tvReceiveProgress'", ContractProgress.class);
    target.tvInvoiceProgressText = Utils.findRequiredViewAsType(source, R.id.tv_invoice_progress_text, "field 'tvInvoiceProgressText'", TextView.class);
    target.tvInvoiceProgress = Utils.findRequiredViewAsType(source, R.id.tv_invoice_progress, "field 'tvInvoiceProgress'", ContractProgress.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, R.id.linear_progress, "field 'linearProgress'", LinearLayout.class);
    target.tvReceiveMoneyText = Utils.findRequiredViewAsType(source, R.id.tv_receive_money_text, "field 'tvReceiveMoneyText'", TextView.class);
    target.tvReceiveMoney = Utils.findRequiredViewAsType(source, R.id.tv_receive_money, "field 'tvReceiveMoney'", TextView.class);
    target.tvNoReceiveMoneyText = Utils.findRequiredViewAsType(source, R.id.tv_no_receive_money_text, "field 'tvNoReceiveMoneyText'", TextView.class);
    target.tvNoReceiveMoney = Utils.findRequiredViewAsType(source, R.id.tv_no_receive_money, "field 'tvNoReceiveMoney'", TextView.class);
    target.tvInvoiceMoneyText = Utils.findRequiredViewAsType(source, R.id.tv_invoice_money_text, "field 'tvInvoiceMoneyText'", TextView.class);
    target.tvInvoiceMoney = Utils.findRequiredViewAsType(source, R.id.tv_invoice_money, "field 'tvInvoiceMoney'", TextView.class);
    target.tvNoInvoiceMoneyText = Utils.findRequiredViewAsType(source, R.id.tv_no_invoice_money_text, "field 'tvNoInvoiceMoneyText'", TextView.class);
    target.tvNoInvoiceMoney = Utils.findRequiredViewAsType(source, R.id.tv_no_invoice_money, "field 'tvNoInvoiceMoney'", TextView.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.commentLayoutLine = Utils.findRequiredViewAsType(source, R.id.comment_layout_line, "field 'commentLayoutLine'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", LinearLayout.class);
    // Looked up as a plain View first and cast separately, so one instance receives both the field
    // and the listener. The description names both the field and the method, so an error points at
    // either use.
    view = Utils.findRequiredView(source, R.id.bottom_delete, "field 'bottomDelete' and method 'onclick'");
    target.bottomDelete = Utils.castView(view, R.id.bottom_delete, "field 'bottomDelete'", TextView.class);
    // Kept here because the activity's copy is set to null in unbind before the listener is
    // removed.
    bottomDeleteView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous
    // accepted click's reset has run on the main thread. That gate is shared by all such
    // listeners, so taps in quick succession on two different bottom buttons can also cancel one
    // another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bottom button calls the same onclick with the clicked view, so which action runs
        // depends entirely on how onclick reads v.
        target.onclick(v);
      }
    });
    // Same find, cast, store and listener sequence as the delete button. Only the id and the field
    // differ.
    view = Utils.findRequiredView(source, R.id.bottom_submit, "field 'bottomSubmit' and method 'onclick'");
    target.bottomSubmit = Utils.castView(view, R.id.bottom_submit, "field 'bottomSubmit'", TextView.class);
    bottomSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_edit, "field 'bottomEdit' and method 'onclick'");
    target.bottomEdit = Utils.castView(view, R.id.bottom_edit, "field 'bottomEdit'", TextView.class);
    bottomEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_revoke, "field 'bottomRevoke' and method 'onclick'");
    target.bottomRevoke = Utils.castView(view, R.id.bottom_revoke, "field 'bottomRevoke'", TextView.class);
    bottomRevokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    // The urge button follows the same pattern, and its clicks reach the shared onclick as well.
    view = Utils.findRequiredView(source, R.id.bottom_urge, "field 'bottomUrge' and method 'onclick'");
    target.bottomUrge = Utils.castView(view, R.id.bottom_urge, "field 'bottomUrge'", TextView.class);
    bottomUrgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_reject, "field 'bottomReject' and method 'onclick'");
    target.bottomReject = Utils.castView(view, R.id.bottom_reject, "field 'bottomReject'", TextView.class);
    bottomRejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_approval, "field 'bottomApproval' and method 'onclick'");
    target.bottomApproval = Utils.castView(view, R.id.bottom_approval, "field 'bottomApproval'", TextView.class);
    bottomApprovalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_abolish, "field 'bottomAbolish' and method 'onclick'");
    target.bottomAbolish = Utils.castView(view, R.id.bottom_abolish, "field 'bottomAbolish'", TextView.class);
    bottomAbolishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    // The change button follows the same pattern, and a wrong type in the layout fails in castView
    // with the description shown.
    view = Utils.findRequiredView(source, R.id.bottom_change, "field 'bottomChange' and method 'onclick'");
    target.bottomChange = Utils.castView(view, R.id.bottom_change, "field 'bottomChange'", TextView.class);
    bottomChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_receive_pay, "field 'bottomReceivePay' and method 'onclick'");
    target.bottomReceivePay = Utils.castView(view, R.id.bottom_receive_pay, "field 'bottomReceivePay'", TextView.class);
    bottomReceivePayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_invoice, "field 'bottomInvoice' and method 'onclick'");
    target.bottomInvoice = Utils.castView(view, R.id.bottom_invoice, "field 'bottomInvoice'", TextView.class);
    bottomInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_refund, "field 'bottomRefund' and method 'onclick'");
    target.bottomRefund = Utils.castView(view, R.id.bottom_refund, "field 'bottomRefund'", TextView.class);
    bottomRefundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    // Last lookup of the constructor. If it succeeds, every field and all thirteen listeners are
    // in place.
    view = Utils.findRequiredView(source, R.id.bottom_more, "field 'bottomMore' and method 'onclick'");
    target.bottomMore = Utils.castView(view, R.id.bottom_more, "field 'bottomMore'", TextView.class);
    bottomMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
  }

  /**
   * Clears everything the constructor set. It is one-shot: a second call finds target already null
   * and throws. It is also marked CallSuper for any overriding binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the activity's fields can still be reached below after the instance
    // field is cleared.
    ContractDetailActivity target = this.target;
    // Guards against double unbinding or unbinding a binding whose target was never set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so this binding no longer holds the activity even while the
    // rest of the method runs.
    this.target = null;

    // After this block the activity's view fields are null, so code in the activity that runs
    // after unbind and touches them will hit a NullPointerException.
    target.relative_total = null;
    target.relative_bg1 = null;
    target.relative_bg2 = null;
    target.view_bg1 = null;
    target.view_bg2 = null;
    target.layoutOne = null;
    target.layoutTwo = null;
    target.layoutUp = null;
    target.dashboard = null;
    target.relativeDown = null;
    target.imgFinish = null;
    target.tvTitle = null;
    target.tvSubmit = null;
    target.fab = null;
    target.contractName = null;
    target.contractNumber = null;
    target.contractType = null;
    target.statusImg = null;
    target.approvaledTxt = null;
    target.line11 = null;
    target.tvProjectText = null;
    target.tvProject = null;
    target.tvContractPeopleText = null;
    target.tvContractPeople = null;
    target.tvContractMoneyText = null;
    target.tvContractMoney = null;
    target.tvReceiveProgressText = null;
    target.tvReceiveProgress = null;
    target.tvInvoiceProgressText = null;
    target.tvInvoiceProgress = null;
    target.linearProgress = null;
    target.tvReceiveMoneyText = null;
    target.tvReceiveMoney = null;
    target.tvNoReceiveMoneyText = null;
    target.tvNoReceiveMoney = null;
    target.tvInvoiceMoneyText = null;
    target.tvInvoiceMoney = null;
    target.tvNoInvoiceMoneyText = null;
    target.tvNoInvoiceMoney = null;
    target.tab = null;
    target.viewPager = null;
    target.commentLayoutLine = null;
    target.layoutBottom = null;
    // Nulls only the activity's button fields. The listeners are still attached until the block
    // below removes them through the views stored on this binding.
    target.bottomDelete = null;
    target.bottomSubmit = null;
    target.bottomEdit = null;
    target.bottomRevoke = null;
    target.bottomUrge = null;
    target.bottomReject = null;
    target.bottomApproval = null;
    target.bottomAbolish = null;
    target.bottomChange = null;
    target.bottomReceivePay = null;
    target.bottomInvoice = null;
    target.bottomRefund = null;
    target.bottomMore = null;

    // Each anonymous listener captured the constructor's target parameter, so detaching it breaks
    // the view-to-listener-to-activity reference chain. After that the button field is dropped.
    bottomDeleteView.setOnClickListener(null);
    bottomDeleteView = null;
    bottomSubmitView.setOnClickListener(null);
    bottomSubmitView = null;
    bottomEditView.setOnClickListener(null);
    bottomEditView = null;
    bottomRevokeView.setOnClickListener(null);
    bottomRevokeView = null;
    bottomUrgeView.setOnClickListener(null);
    bottomUrgeView = null;
    bottomRejectView.setOnClickListener(null);
    bottomRejectView = null;
    // The approval button's listener is removed like the others, so any later tap on this view
    // calls nothing.
    bottomApprovalView.setOnClickListener(null);
    bottomApprovalView = null;
    bottomAbolishView.setOnClickListener(null);
    bottomAbolishView = null;
    bottomChangeView.setOnClickListener(null);
    bottomChangeView = null;
    bottomReceivePayView.setOnClickListener(null);
    bottomReceivePayView = null;
    bottomInvoiceView.setOnClickListener(null);
    bottomInvoiceView = null;
    bottomRefundView.setOnClickListener(null);
    bottomRefundView = null;
    // Final listener removed. From here this binding holds no views and no activity.
    bottomMoreView.setOnClickListener(null);
    bottomMoreView = null;
  }
}

/*
 * Connects the views of the refund detail layout to fields on a ContractRefundDetailActivity, and
 * later clears those fields again. The constructor looks up each view by resource id inside the
 * given root view and assigns it to the matching field. unbind nulls the same fields so the
 * activity no longer holds its views. The constructor must run before unbind, and unbind can run
 * only once per instance: the first call clears the stored target, and a second call then throws.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class ContractRefundDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. It is non-null from construction until the first unbind,
     * and its null value is what marks the bindings as already cleared.
     */
    private ContractRefundDetailActivity target;

    /**
     * Every lookup here is required. ButterKnife's Utils throws if an id is missing from source or
     * if its view is not of the requested class, and the quoted field name goes into that error
     * message. The layout must therefore contain every listed id with a matching widget type.
     */
    @UiThread
    public ContractRefundDetailActivity_ViewBinding(ContractRefundDetailActivity target, View source) {
        this.target = target;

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
        // These four ids must be the custom GeneralSingleItemView widget in the layout, not plain
        // TextViews like the fields above.
        target.approvalRecord = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approvalRecord'", GeneralSingleItemView.class);
        target.refundAmount = Utils.findRequiredViewAsType(source, R.id.refund_amount, "field 'refundAmount'", GeneralSingleItemView.class);
        target.refundType = Utils.findRequiredViewAsType(source, R.id.refund_type, "field 'refundType'", GeneralSingleItemView.class);
        target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralSingleItemView.class);
        target.tvRefundNote = Utils.findRequiredViewAsType(source, R.id.tv_refund_note, "field 'tvRefundNote'", TextView.class);
        // contractNote is looked up as an EditText, unlike the read-only TextView note fields
        // around it.
        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
        target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
        target.layoutFile = Utils.findRequiredViewAsType(source, R.id.layout_file, "field 'layoutFile'", LinearLayout.class);
        // The picture container is cast to ContractImageView, while the file container above is a
        // plain LinearLayout.
        target.contractPicContainer = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractPicContainer'", ContractImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        // Here the field name and the id differ: layoutBottom is bound from the bottom_bar id.
        target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'layoutBottom'", RelativeLayout.class);
        // findRequiredView is used without a class, so this field and bottomRetract are stored as
        // plain View and accept any widget type for their ids.
        target.commentLayoutLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'commentLayoutLine'");
        target.bottomDelete = Utils.findRequiredViewAsType(source, R.id.bottom_delete, "field 'bottomDelete'", TextView.class);
        target.bottomEdit = Utils.findRequiredViewAsType(source, R.id.bottom_edit, "field 'bottomEdit'", TextView.class);
        target.bottomReject = Utils.findRequiredViewAsType(source, R.id.bottom_reject, "field 'bottomReject'", TextView.class);
        target.bottomApproval = Utils.findRequiredViewAsType(source, R.id.bottom_approval, "field 'bottomApproval'", TextView.class);
        target.bottomAbolish = Utils.findRequiredViewAsType(source, R.id.bottom_abolish, "field 'bottomAbolish'", TextView.class);
        target.bottomRetract = Utils.findRequiredView(source, R.id.bottom_retract, "field 'bottomRetract'");
        target.layoutPic = Utils.findRequiredViewAsType(source, R.id.layout_pic, "field 'layoutPic'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local before the stored reference is nulled, so the
        // assignments below still reach the activity.
        ContractRefundDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These are the same fields the constructor filled, in the same order. A field added to
        // one list must be added to the other, or its view stays referenced after unbind.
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
        target.approvalRecord = null;
        target.refundAmount = null;
        target.refundType = null;
        target.paymentDate = null;
        target.tvRefundNote = null;
        target.contractNote = null;
        target.contractFileContainer = null;
        target.layoutFile = null;
        target.contractPicContainer = null;
        target.container = null;
        target.scrollView = null;
        target.layoutBottom = null;
        target.commentLayoutLine = null;
        target.bottomDelete = null;
        target.bottomEdit = null;
        target.bottomReject = null;
        target.bottomApproval = null;
        target.bottomAbolish = null;
        target.bottomRetract = null;
        target.layoutPic = null;
    }
}

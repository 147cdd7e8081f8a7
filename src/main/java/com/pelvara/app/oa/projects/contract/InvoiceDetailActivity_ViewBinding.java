/*
 * Wires InvoiceDetailActivity's view fields to views in an inflated layout, and clears them again
 * later. The constructor looks up each id in the given source view, casts the result to the
 * field's declared type and assigns it straight into the activity's fields, so those fields must
 * be reachable from this package. Every lookup is required, so the layout must contain every id.
 * unbind undoes the constructor by nulling the same fields. It can run only once per binding,
 * because it drops its own target reference first.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

public class InvoiceDetailActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the activity; it is null once unbind has run, and that is how
     * a repeated unbind call is detected.
     */
    private InvoiceDetailActivity target;

    /**
     * Must run on the UI thread after the layout exists. A missing id, or a view that cannot be
     * cast to the requested class, makes ButterKnife throw an IllegalStateException whose message
     * uses the quoted field description. Any fields assigned before the failing lookup stay set.
     */
    @UiThread
    public InvoiceDetailActivity_ViewBinding(InvoiceDetailActivity target, View source) {
        this.target = target;

        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
        target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
        target.invoiceAmount = Utils.findRequiredViewAsType(source, R.id.invoice_amount, "field 'invoiceAmount'", GeneralSingleItemView.class);
        target.invoiceType = Utils.findRequiredViewAsType(source, R.id.invoice_type, "field 'invoiceType'", GeneralSingleItemView.class);
        target.invoiceDate = Utils.findRequiredViewAsType(source, R.id.invoice_date, "field 'invoiceDate'", GeneralSingleItemView.class);
        target.approvalRecord = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approvalRecord'", GeneralSingleItemView.class);
        target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'layoutBottom'", RelativeLayout.class);
        // commentLayoutLine and bottomRetract use findRequiredView, which returns a plain View
        // with no cast, so any view class under these ids is accepted.
        target.commentLayoutLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'commentLayoutLine'");
        target.bottomDelete = Utils.findRequiredViewAsType(source, R.id.bottom_delete, "field 'bottomDelete'", TextView.class);
        target.bottomEdit = Utils.findRequiredViewAsType(source, R.id.bottom_edit, "field 'bottomEdit'", TextView.class);
        target.bottomReject = Utils.findRequiredViewAsType(source, R.id.bottom_reject, "field 'bottomReject'", TextView.class);
        target.bottomApproval = Utils.findRequiredViewAsType(source, R.id.bottom_approval, "field 'bottomApproval'", TextView.class);
        target.bottomAbolish = Utils.findRequiredViewAsType(source, R.id.bottom_abolish, "field 'bottomAbolish'", TextView.class);
        target.bottomRetract = Utils.findRequiredView(source, R.id.bottom_retract, "field 'bottomRetract'");
        target.paymentFileLayout = Utils.findRequiredViewAsType(source, R.id.payment_file_layout, "field 'paymentFileLayout'", LinearLayout.class);
        target.recordPicContainer = Utils.findRequiredViewAsType(source, R.id.record_pic_container, "field 'recordPicContainer'", ContractImageView.class);
        target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
        target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        // The field name tv_content11 appears verbatim in the error description, so renaming the
        // field means changing both the assignment and this string.
        target.tv_content11 = Utils.findRequiredViewAsType(source, R.id.tv_content11, "field 'tv_content11'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.contractLayout = Utils.findRequiredViewAsType(source, R.id.contract_layout, "field 'contractLayout'", RelativeLayout.class);
        target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvoiceDetailActivity target = this.target;
        // A second call finds target already null and fails here instead of silently nulling
        // fields on nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field loop, so the check above trips on every later call even if
        // nulling the fields were interrupted.
        this.target = null;

        // This list mirrors the constructor's lookups one for one; a field added there must be
        // added here too, or the activity keeps that view after unbinding.
        target.contractNote = null;
        target.paymentFileContainer = null;
        target.invoiceAmount = null;
        target.invoiceType = null;
        target.invoiceDate = null;
        target.approvalRecord = null;
        target.layoutBottom = null;
        target.commentLayoutLine = null;
        target.bottomDelete = null;
        target.bottomEdit = null;
        target.bottomReject = null;
        target.bottomApproval = null;
        target.bottomAbolish = null;
        target.bottomRetract = null;
        target.paymentFileLayout = null;
        target.recordPicContainer = null;
        target.picLayout = null;
        target.photoView = null;
        target.username = null;
        target.date = null;
        target.tv_content11 = null;
        target.tvType = null;
        target.contractLayout = null;
        target.llCustomerLayout = null;
    }
}

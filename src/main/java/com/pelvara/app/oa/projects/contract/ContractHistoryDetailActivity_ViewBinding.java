/*
 * Binds the views of ContractHistoryDetailActivity's layout to that activity's fields, and later
 * releases them. The constructor looks up every view once, under the root view passed in, and
 * writes it straight into a field on the target. unbind() reverses this by setting each of those
 * fields to null. Most field names come in threes: a "New" text, an "Old" text and a "layout"
 * container for one item. The exceptions are llCustomerLayout, contractTermsContainer and the
 * files pair.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;

public class ContractHistoryDetailActivity_ViewBinding implements Unbinder {
    /**
     * Keeps the activity that was bound so unbind() can clear that same instance; null means
     * unbind() has already run.
     */
    private ContractHistoryDetailActivity target;

    /**
     * Must run on the UI thread. source is the root under which all 35 ids are searched, so the
     * layout must contain every one of them.
     */
    @UiThread
    public ContractHistoryDetailActivity_ViewBinding(ContractHistoryDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is absent or the view is
        // not the given class. The quoted field description appears in that error message.
        target.tvNameNew = Utils.findRequiredViewAsType(source, R.id.tv_name_new, "field 'tvNameNew'", TextView.class);
        target.tvNameOld = Utils.findRequiredViewAsType(source, R.id.tv_name_old, "field 'tvNameOld'", TextView.class);
        target.layoutName = Utils.findRequiredViewAsType(source, R.id.layout_name, "field 'layoutName'", LinearLayout.class);
        target.tvCustomerNameNew = Utils.findRequiredViewAsType(source, R.id.tv_customer_name_new, "field 'tvCustomerNameNew'", TextView.class);
        target.tvCustomerNameOld = Utils.findRequiredViewAsType(source, R.id.tv_customer_name_old, "field 'tvCustomerNameOld'", TextView.class);
        target.layoutCustomerName = Utils.findRequiredViewAsType(source, R.id.layout_customer_name, "field 'layoutCustomerName'", LinearLayout.class);
        target.tvCustomerTypeNew = Utils.findRequiredViewAsType(source, R.id.tv_customer_type_new, "field 'tvCustomerTypeNew'", TextView.class);
        target.tvCustomerTypeOld = Utils.findRequiredViewAsType(source, R.id.tv_customer_type_old, "field 'tvCustomerTypeOld'", TextView.class);
        target.layoutCustomerType = Utils.findRequiredViewAsType(source, R.id.layout_customer_type, "field 'layoutCustomerType'", LinearLayout.class);
        target.tvSignDateNew = Utils.findRequiredViewAsType(source, R.id.tv_sign_date_new, "field 'tvSignDateNew'", TextView.class);
        target.tvSignDateOld = Utils.findRequiredViewAsType(source, R.id.tv_sign_date_old, "field 'tvSignDateOld'", TextView.class);
        target.layoutSignDate = Utils.findRequiredViewAsType(source, R.id.layout_sign_date, "field 'layoutSignDate'", LinearLayout.class);
        target.tvDueDateNew = Utils.findRequiredViewAsType(source, R.id.tv_due_date_new, "field 'tvDueDateNew'", TextView.class);
        target.tvDueDateOld = Utils.findRequiredViewAsType(source, R.id.tv_due_date_old, "field 'tvDueDateOld'", TextView.class);
        target.layoutDueDate = Utils.findRequiredViewAsType(source, R.id.layout_due_date, "field 'layoutDueDate'", LinearLayout.class);
        target.tvAmountNew = Utils.findRequiredViewAsType(source, R.id.tv_amount_new, "field 'tvAmountNew'", TextView.class);
        target.tvAmountOld = Utils.findRequiredViewAsType(source, R.id.tv_amount_old, "field 'tvAmountOld'", TextView.class);
        target.layoutAmount = Utils.findRequiredViewAsType(source, R.id.layout_amount, "field 'layoutAmount'", LinearLayout.class);
        target.tvSignerOurNew = Utils.findRequiredViewAsType(source, R.id.tv_signer_our_new, "field 'tvSignerOurNew'", TextView.class);
        target.tvSignerOurOld = Utils.findRequiredViewAsType(source, R.id.tv_signer_our_old, "field 'tvSignerOurOld'", TextView.class);
        target.layoutSignerOur = Utils.findRequiredViewAsType(source, R.id.layout_signer_our, "field 'layoutSignerOur'", LinearLayout.class);
        target.tvSignerCustomerNew = Utils.findRequiredViewAsType(source, R.id.tv_signer_customer_new, "field 'tvSignerCustomerNew'", TextView.class);
        target.tvSignerCustomerOld = Utils.findRequiredViewAsType(source, R.id.tv_signer_customer_old, "field 'tvSignerCustomerOld'", TextView.class);
        target.layoutSignerCustomer = Utils.findRequiredViewAsType(source, R.id.layout_signer_customer, "field 'layoutSignerCustomer'", LinearLayout.class);
        // The only bound container that is not paired with New/Old texts, and its id uses
        // camelCase unlike the rest.
        target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
        target.tvNoteNew = Utils.findRequiredViewAsType(source, R.id.tv_note_new, "field 'tvNoteNew'", TextView.class);
        target.tvNoteOld = Utils.findRequiredViewAsType(source, R.id.tv_note_old, "field 'tvNoteOld'", TextView.class);
        target.layoutNote = Utils.findRequiredViewAsType(source, R.id.layout_note, "field 'layoutNote'", LinearLayout.class);
        // The view is cast to the app's own ContractTermsView, so the layout must declare exactly
        // that class or a subclass here.
        target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
        target.layoutTerms = Utils.findRequiredViewAsType(source, R.id.layout_terms, "field 'layoutTerms'", LinearLayout.class);
        target.tvProjectNew = Utils.findRequiredViewAsType(source, R.id.tv_project_new, "field 'tvProjectNew'", TextView.class);
        target.tvProjectOld = Utils.findRequiredViewAsType(source, R.id.tv_project_old, "field 'tvProjectOld'", TextView.class);
        target.layoutProject = Utils.findRequiredViewAsType(source, R.id.layout_project, "field 'layoutProject'", LinearLayout.class);
        // The files entry binds one container and one text, with no New/Old pair.
        target.layoutFiles = Utils.findRequiredViewAsType(source, R.id.layout_files, "field 'layoutFiles'", LinearLayout.class);
        target.tvFiles = Utils.findRequiredViewAsType(source, R.id.tv_files, "field 'tvFiles'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local first so the fields can still be reached after this.target is set to
        // null.
        ContractHistoryDetailActivity target = this.target;
        // A second call fails here instead of silently doing nothing, which exposes a double
        // unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding itself stops referencing the activity even
        // though the activity keeps this object.
        this.target = null;

        // Dropping every view reference lets the view tree be collected while the activity object
        // is still referenced elsewhere.
        target.tvNameNew = null;
        target.tvNameOld = null;
        target.layoutName = null;
        target.tvCustomerNameNew = null;
        target.tvCustomerNameOld = null;
        target.layoutCustomerName = null;
        target.tvCustomerTypeNew = null;
        target.tvCustomerTypeOld = null;
        target.layoutCustomerType = null;
        target.tvSignDateNew = null;
        target.tvSignDateOld = null;
        target.layoutSignDate = null;
        target.tvDueDateNew = null;
        target.tvDueDateOld = null;
        target.layoutDueDate = null;
        target.tvAmountNew = null;
        target.tvAmountOld = null;
        target.layoutAmount = null;
        target.tvSignerOurNew = null;
        target.tvSignerOurOld = null;
        target.layoutSignerOur = null;
        target.tvSignerCustomerNew = null;
        target.tvSignerCustomerOld = null;
        target.layoutSignerCustomer = null;
        target.llCustomerLayout = null;
        target.tvNoteNew = null;
        target.tvNoteOld = null;
        target.layoutNote = null;
        target.contractTermsContainer = null;
        target.layoutTerms = null;
        target.tvProjectNew = null;
        target.tvProjectOld = null;
        target.layoutProject = null;
        target.layoutFiles = null;
        target.tvFiles = null;
    }
}

/*
 * Binds the contract creation screen's layout sections to its fields by id, and nulls them again
 * on unbind. Fourteen views are looked up, each required and cast to its field's type. A layout
 * that lacks one of these ids, or holds a different view class under it, fails when the binding is
 * created. The target reference is cleared first in unbind, so a second call throws.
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
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;

public class ContractCreateActivity_ViewBinding implements Unbinder {
    private ContractCreateActivity target;

    @UiThread
    public ContractCreateActivity_ViewBinding(ContractCreateActivity target, View source) {
        this.target = target;

        // Binds the default, customer and remark sections, the remark's marker text and the note
        // input.
        target.llDefaultLayout = Utils.findRequiredViewAsType(source, R.id.llDefaultLayout, "field 'llDefaultLayout'", LinearLayout.class);
        target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
        target.llRemark = Utils.findRequiredViewAsType(source, R.id.llRemark, "field 'llRemark'", LinearLayout.class);
        target.tvRemarkStar = Utils.findRequiredViewAsType(source, R.id.tvRemarkStar, "field 'tvRemarkStar'", TextView.class);
        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);

        // Binds the terms section, its marker text, the terms view and the file container.
        target.llTermsLayout = Utils.findRequiredViewAsType(source, R.id.llTermsLayout, "field 'llTermsLayout'", LinearLayout.class);
        target.tvTermStar = Utils.findRequiredViewAsType(source, R.id.tvTermStar, "field 'tvTermStar'", TextView.class);
        target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
        target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);

        // Binds the terms and file rows, a completion text, the picture container and the scroll
        // view.
        target.contractTerms = Utils.findRequiredViewAsType(source, R.id.contract_terms, "field 'contractTerms'", LinearLayout.class);
        target.terms_diget_completed = Utils.findRequiredViewAsType(source, R.id.terms_diget_completed, "field 'terms_diget_completed'", TextView.class);
        target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
        target.contractImageView = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractImageView'", ContractImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractCreateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field nulled here matches one bound in the constructor, so every new binding needs
        // a matching reset.
        target.llDefaultLayout = null;
        target.llCustomerLayout = null;
        target.llRemark = null;
        target.tvRemarkStar = null;
        target.contractNote = null;

        target.llTermsLayout = null;
        target.tvTermStar = null;
        target.contractTermsContainer = null;
        target.contractFileContainer = null;

        target.contractTerms = null;
        target.terms_diget_completed = null;
        target.contractFile = null;
        target.contractImageView = null;
        target.scrollView = null;
    }
}

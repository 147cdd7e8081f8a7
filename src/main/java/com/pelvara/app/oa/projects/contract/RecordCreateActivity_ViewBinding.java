/*
 * Binds RecordCreateActivity's eight view fields to views found by id in a source view, and clears
 * them in unbind. The constructor does all lookups in a fixed order, and each one is required. The
 * layout must therefore supply every id with a view that can be cast to the field's type. unbind
 * nulls the same eight fields and throws if it is run a second time.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;

public class RecordCreateActivity_ViewBinding implements Unbinder {
    private RecordCreateActivity target;

    @UiThread
    public RecordCreateActivity_ViewBinding(RecordCreateActivity target, View source) {
        this.target = target;

        target.llDefaultLayout = Utils.findRequiredViewAsType(source, R.id.llDefaultLayout, "field 'llDefaultLayout'", LinearLayout.class);
        target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
        target.llRemark = Utils.findRequiredViewAsType(source, R.id.llRemark, "field 'llRemark'", LinearLayout.class);
        // contract_note is cast to EditText here, so in this activity's layout the view under that
        // id must be an EditText; a plain TextView would fail the required lookup.
        target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
        target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
        target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
        target.paymentPicContainer = Utils.findRequiredViewAsType(source, R.id.payment_pic_container, "field 'paymentPicContainer'", ContractImageView.class);
        // scrollView is the last lookup; if it fails, the seven fields above are already assigned
        // while the activity never receives a binding to unbind.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the target field be cleared before the views are nulled; a second
        // unbind sees null and throws.
        RecordCreateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These are the same eight fields the constructor assigned; keep the two lists in step
        // when adding or removing bindings.
        target.llDefaultLayout = null;
        target.llCustomerLayout = null;
        target.llRemark = null;
        target.contractNote = null;
        target.paymentFileContainer = null;
        target.contractFile = null;
        target.paymentPicContainer = null;
        target.scrollView = null;
    }
}

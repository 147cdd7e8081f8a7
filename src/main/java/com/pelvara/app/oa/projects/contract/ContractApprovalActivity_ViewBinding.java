/*
 * Binds the approval screen's remark box, notify row and notify text to their layout ids, and
 * clears those fields again on unbind. Each lookup is required, so a layout without one of these
 * ids fails when the binding is created rather than later.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractApprovalActivity_ViewBinding implements Unbinder {
    private ContractApprovalActivity target;

    @UiThread
    public ContractApprovalActivity_ViewBinding(ContractApprovalActivity target, View source) {
        this.target = target;

        target.reject_content = Utils.findRequiredViewAsType(source, R.id.reject_content, "field 'reject_content'", EditText.class);
        target.notifyLayout = Utils.findRequiredView(source, R.id.notify, "field 'notifyLayout'");
        target.notifyContent = Utils.findRequiredViewAsType(source, R.id.notify_content, "field 'notifyContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractApprovalActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reject_content = null;
        target.notifyLayout = null;
        target.notifyContent = null;
    }
}

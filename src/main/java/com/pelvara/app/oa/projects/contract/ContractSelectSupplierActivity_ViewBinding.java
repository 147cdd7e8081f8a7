/*
 * Connects the custom_title TextView to the customTitle field of a ContractSelectSupplierActivity
 * and nulls it on unbind. A missing or mistyped view makes the lookup throw. unbind throws on a
 * second call, because the first call clears the stored target.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractSelectSupplierActivity_ViewBinding implements Unbinder {
    private ContractSelectSupplierActivity target;

    @UiThread
    public ContractSelectSupplierActivity_ViewBinding(ContractSelectSupplierActivity target, View source) {
        this.target = target;

        target.customTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'customTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractSelectSupplierActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.customTitle = null;
    }
}

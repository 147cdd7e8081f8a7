/*
 * Binds the four views that ContractDictsActivity declares with BindView to its fields, and clears
 * those fields again on unbind. Each lookup goes by view id and type. The description string is
 * used in the error raised when a required view is missing. After unbind the instance holds no
 * target, so a second unbind throws.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractDictsActivity_ViewBinding implements Unbinder {
    private ContractDictsActivity target;

    @UiThread
    public ContractDictsActivity_ViewBinding(ContractDictsActivity target, View source) {
        this.target = target;

        // Each call requires the view to exist with the given type. The text argument names the
        // field in the error message if it does not.
        target.selectNullBtn = Utils.findRequiredViewAsType(source, R.id.select_null_btn, "field 'selectNullBtn'", CheckBox.class);
        target.rlNullLayout = Utils.findRequiredViewAsType(source, R.id.rlNullLayout, "field 'rlNullLayout'", RelativeLayout.class);
        target.selectDeleteBtn = Utils.findRequiredViewAsType(source, R.id.select_delete_btn, "field 'selectDeleteBtn'", CheckBox.class);
        target.rlDeleteLayout = Utils.findRequiredViewAsType(source, R.id.rlDeleteLayout, "field 'rlDeleteLayout'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ContractDictsActivity target = this.target;
        // Clearing target first makes a repeated unbind fail with IllegalStateException instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectNullBtn = null;
        target.rlNullLayout = null;
        target.selectDeleteBtn = null;
        target.rlDeleteLayout = null;
    }
}

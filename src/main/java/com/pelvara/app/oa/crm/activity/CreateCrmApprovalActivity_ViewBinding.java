/*
 * Binds the activity's annotated view fields to views in a source view and clears them again on
 * unbind. The constructor looks up each field's id and expected type and assigns the result, and
 * unbind releases the target and sets each field to null. This class must be used once per bind: a
 * second unbind throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CreateCrmApprovalActivity_ViewBinding implements Unbinder {
    private CreateCrmApprovalActivity target;

    /**
     * findRequiredViewAsType fails when an id is missing or has another type, and uses the quoted
     * field description in its error message.
     */
    @UiThread
    public CreateCrmApprovalActivity_ViewBinding(CreateCrmApprovalActivity target, View source) {
        this.target = target;

        target.mViewSelectCustomer = Utils.findRequiredViewAsType(source, R.id.layout_select_customer, "field 'mViewSelectCustomer'", CrmCustomSelectItemView.class);
        target.mViewSelectContract = Utils.findRequiredViewAsType(source, R.id.layout_select_contract, "field 'mViewSelectContract'", CrmCustomSelectItemView.class);
        target.mViewLeader = Utils.findRequiredViewAsType(source, R.id.layout_leader, "field 'mViewLeader'", CrmCustomSelectItemView.class);
        target.mViewContractAmount = Utils.findRequiredViewAsType(source, R.id.layout_contract_amount, "field 'mViewContractAmount'", CrmCustomEditText.class);
        target.mViewDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'mViewDescription'", CrmCustomEditText.class);
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", LinearLayout.class);
        target.mBottomBarShadow = Utils.findRequiredViewAsType(source, R.id.bottom_bar_shadow, "field 'mBottomBarShadow'", ImageView.class);
        target.mVoiceInputBtn = Utils.findRequiredViewAsType(source, R.id.voice_image, "field 'mVoiceInputBtn'", ImageView.class);
    }

    /**
     * The target reference is cleared before the fields are nulled, so any later call fails on the
     * null check.
     */
    @Override
    @CallSuper
    public void unbind() {
        CreateCrmApprovalActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewSelectCustomer = null;
        target.mViewSelectContract = null;
        target.mViewLeader = null;
        target.mViewContractAmount = null;
        target.mViewDescription = null;
        target.mBottomBar = null;
        target.mBottomBarShadow = null;
        target.mVoiceInputBtn = null;
    }
}

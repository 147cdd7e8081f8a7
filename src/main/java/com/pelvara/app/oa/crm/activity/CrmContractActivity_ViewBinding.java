/*
 * Looks up the contract form's views by id inside a source view and assigns them to the activity's
 * fields, then clears them again on unbind, following ButterKnife's Unbinder contract. The
 * constructor binds eighteen fields: edit texts, select-item views, the creation-time text, the
 * scroll container and the custom-field container. unbind may run only once; a second call throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CrmContractActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private CrmContractActivity target;

  /**
   * Runs on the UI thread. Each lookup fails at once if the id is missing from source or the view
   * is not of the requested class, and the quoted field name appears in that error.
   */
  @UiThread
  public CrmContractActivity_ViewBinding(CrmContractActivity target, View source) {
    this.target = target;

    target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollLayout'", ScrollView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mName'", CrmCustomEditText.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.et_total_amount, "field 'mTotalAmount'", CrmCustomEditText.class);
    target.mDiscount = Utils.findRequiredViewAsType(source, R.id.et_discount, "field 'mDiscount'", CrmCustomEditText.class);
    target.mCustomerSignedPerson = Utils.findRequiredViewAsType(source, R.id.et_customer_signed_person, "field 'mCustomerSignedPerson'", CrmCustomEditText.class);
    target.mContractNum = Utils.findRequiredViewAsType(source, R.id.et_contract_num, "field 'mContractNum'", CrmCustomEditText.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'mDescription'", CrmCustomEditText.class);
    // The customer, opportunity, date, signed-person and pay-type entries are select-item views
    // rather than edit texts.
    target.mEtCustomer = Utils.findRequiredViewAsType(source, R.id.et_customer, "field 'mEtCustomer'", CrmCustomSelectItemView.class);
    target.mEtOpportunity = Utils.findRequiredViewAsType(source, R.id.et_opportunity, "field 'mEtOpportunity'", CrmCustomSelectItemView.class);
    target.mSignedDate = Utils.findRequiredViewAsType(source, R.id.et_signed_date, "field 'mSignedDate'", CrmCustomSelectItemView.class);
    target.mSignedPerson = Utils.findRequiredViewAsType(source, R.id.et_signed_person, "field 'mSignedPerson'", CrmCustomSelectItemView.class);
    target.mPayType = Utils.findRequiredViewAsType(source, R.id.et_pay_type, "field 'mPayType'", CrmCustomSelectItemView.class);
    target.mStartDate = Utils.findRequiredViewAsType(source, R.id.et_start_date, "field 'mStartDate'", CrmCustomSelectItemView.class);
    target.mEndDate = Utils.findRequiredViewAsType(source, R.id.et_end_date, "field 'mEndDate'", CrmCustomSelectItemView.class);
    target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_contract_create_time, "field 'mCreateTime'", TextView.class);
    target.mPaidAmount = Utils.findRequiredViewAsType(source, R.id.et_paid_amount, "field 'mPaidAmount'", CrmCustomEditText.class);
    target.mUnPaidAmount = Utils.findRequiredViewAsType(source, R.id.et_un_paid_amount, "field 'mUnPaidAmount'", CrmCustomEditText.class);
    // Container that the activity fills with custom field views.
    target.customFieldLayoutParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'customFieldLayoutParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied into a local before the field is cleared, so its views can still be
    // released after this.target is nulled. The null check makes a second unbind throw
    // IllegalStateException.
    CrmContractActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references into the view tree.
    target.mScrollLayout = null;
    target.mName = null;
    target.mTotalAmount = null;
    target.mDiscount = null;
    target.mCustomerSignedPerson = null;
    target.mContractNum = null;
    target.mDescription = null;
    target.mEtCustomer = null;
    target.mEtOpportunity = null;
    target.mSignedDate = null;
    target.mSignedPerson = null;
    target.mPayType = null;
    target.mStartDate = null;
    target.mEndDate = null;
    target.mCreateTime = null;
    target.mPaidAmount = null;
    target.mUnPaidAmount = null;
    target.customFieldLayoutParent = null;
  }
}

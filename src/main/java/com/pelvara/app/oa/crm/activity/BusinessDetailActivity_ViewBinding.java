/*
 * ButterKnife binding for BusinessDetailActivity. The constructor copies eleven views from the
 * inflated source into the activity's fields, and unbind sets the same eleven fields back to null.
 * The constructor needs the layout already set on source, because each lookup expects its id to be
 * present.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of BusinessDetailActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class BusinessDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set only by the constructor; null after unbind, which marks the binding as cleared.
   */
  private BusinessDetailActivity target;

  @UiThread
  public BusinessDetailActivity_ViewBinding(BusinessDetailActivity target, View source) {
    this.target = target;

    // The description string names the field, so a failed lookup reports the field as well as the
    // id.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.tvReplaceCustomer = Utils.findRequiredViewAsType(source, R.id.tv_replace_customer, "field 'tvReplaceCustomer'", TextView.class);
    target.tvLegalPerson = Utils.findRequiredViewAsType(source, R.id.tv_legal_person, "field 'tvLegalPerson'", TextView.class);
    target.tvRegisterDate = Utils.findRequiredViewAsType(source, R.id.tv_register_date, "field 'tvRegisterDate'", TextView.class);
    target.tvRegisterMoney = Utils.findRequiredViewAsType(source, R.id.tv_register_money, "field 'tvRegisterMoney'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvBusinessScope = Utils.findRequiredViewAsType(source, R.id.tv_business_scope, "field 'tvBusinessScope'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    // tvCompanyTop comes from tv_company_name, a different id from the tv_company used for
    // tvCompany, so these are two separate views.
    target.tvCompanyTop = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyTop'", TextView.class);
    target.tvGotoShuidi = Utils.findRequiredViewAsType(source, R.id.tv_goto_shuidi, "field 'tvGotoShuidi'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessDetailActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the views, so the activity holds no reference to them after
    // unbind and reading a field then gives null.
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.tvReplaceCustomer = null;
    target.tvLegalPerson = null;
    target.tvRegisterDate = null;
    target.tvRegisterMoney = null;
    target.tvCompany = null;
    target.tvBusinessScope = null;
    target.tvAddress = null;
    target.tvCompanyTop = null;
    target.tvGotoShuidi = null;
  }
}

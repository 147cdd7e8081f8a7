/*
 * Connects the opportunity row holder's view fields to the views in its inflated row, and releases
 * them again. The constructor looks up each id in the source view and stores the result on the
 * holder. unbind then nulls every field and can succeed only once per binding.
 */
package com.pelvara.app.oa.crm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CrmPlatformOpportunityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CrmPlatformOpportunityAdapter.ViewHolder target;

  @UiThread
  public CrmPlatformOpportunityAdapter$ViewHolder_ViewBinding(CrmPlatformOpportunityAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the row or has
    // another type, so a layout mismatch fails when the holder is created.
    target.tvOpportunityName = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tvOpportunityName'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvExpireDayCount = Utils.findRequiredViewAsType(source, R.id.tv_expire_day_count, "field 'tvExpireDayCount'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmPlatformOpportunityAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so the holder's views are cleared at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOpportunityName = null;
    target.tvCustomerName = null;
    target.tvExpireDayCount = null;
    target.tvExpireDate = null;
    target.divider = null;
  }
}

/*
 * Connects DashboardSalesParamsActivity's scope and time fields to their views, and clears those
 * fields again on unbind.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

public class DashboardSalesParamsActivity_ViewBinding implements Unbinder {
  private DashboardSalesParamsActivity target;

  @UiThread
  public DashboardSalesParamsActivity_ViewBinding(DashboardSalesParamsActivity target, View source) {
    this.target = target;

    // Each lookup is required: it fails if the id is missing or the view is not a
    // CrmCustomEditText.
    target.mLayoutScope = Utils.findRequiredViewAsType(source, R.id.layout_scope, "field 'mLayoutScope'", CrmCustomEditText.class);
    target.mLayoutTime = Utils.findRequiredViewAsType(source, R.id.layout_time, "field 'mLayoutTime'", CrmCustomEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardSalesParamsActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutScope = null;
    target.mLayoutTime = null;
  }
}

/*
 * Finds ten views in the given root view when constructed and writes each one into a field of the
 * activity; unbind nulls the same ten fields once and throws if called again. Its single target
 * field holds the activity between the two calls and shows whether the bindings are still live.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.iconview.IconCompoundText;

/**
 * Binds the views of CustomerDistributionActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CustomerDistributionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind, which reads it first and then nulls it.
   */
  private CustomerDistributionActivity target;

  /**
   * Writes straight into the activity's fields, so the constructor and unbind must name the same
   * set of fields.
   */
  @UiThread
  public CustomerDistributionActivity_ViewBinding(CustomerDistributionActivity target, View source) {
    this.target = target;

    target.mBarChart = Utils.findRequiredViewAsType(source, R.id.chart_bar, "field 'mBarChart'", CrmHorizontalBarChart.class);
    target.mDepartmentBtn = Utils.findRequiredViewAsType(source, R.id.condition_department, "field 'mDepartmentBtn'", IconCompoundText.class);
    // The view is bound without a class check, like layoutTop and layoutChart below.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mTvProvince = Utils.findRequiredViewAsType(source, R.id.tv_province, "field 'mTvProvince'", TextView.class);
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mTvRegionName = Utils.findRequiredViewAsType(source, R.id.tv_region_name, "field 'mTvRegionName'", TextView.class);
    target.mTvCustomerCount = Utils.findRequiredViewAsType(source, R.id.tv_customer_count, "field 'mTvCustomerCount'", TextView.class);
    target.layoutTop = Utils.findRequiredView(source, R.id.layout_top, "field 'layoutTop'");
    target.layoutChart = Utils.findRequiredView(source, R.id.layout_chart, "field 'layoutChart'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDistributionActivity target = this.target;
    // The check fails on a second unbind, because the first call already nulled the target field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These clearings mirror the ten assignments in the constructor one for one.
    target.mBarChart = null;
    target.mDepartmentBtn = null;
    target.mEmptyView = null;
    target.mTvCountry = null;
    target.mTvProvince = null;
    target.mTvCity = null;
    target.mTvRegionName = null;
    target.mTvCustomerCount = null;
    target.layoutTop = null;
    target.layoutChart = null;
  }
}

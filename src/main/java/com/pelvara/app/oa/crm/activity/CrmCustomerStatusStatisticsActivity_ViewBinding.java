/*
 * Looks up sixteen views in the given root view when constructed and writes each one straight into
 * a field of the activity; unbind later nulls those same sixteen fields. The binding's own target
 * field is the only state it keeps. It marks whether the bindings are still live, so unbind
 * succeeds exactly once and later calls throw.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;

/**
 * Binds the views of CrmCustomerStatusStatisticsActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CrmCustomerStatusStatisticsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set back to null by unbind, which checks it before clearing
   * anything.
   */
  private CrmCustomerStatusStatisticsActivity target;

  /**
   * The constructor is meant for the main thread. It assigns the activity's fields directly, so
   * those fields must be visible from this package.
   */
  @UiThread
  public CrmCustomerStatusStatisticsActivity_ViewBinding(CrmCustomerStatusStatisticsActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when the id is absent or the view
    // has another type.
    target.mDepartmentBtn = Utils.findRequiredViewAsType(source, R.id.condition_department, "field 'mDepartmentBtn'", IconCompoundText.class);
    target.mChartType = Utils.findRequiredViewAsType(source, R.id.chart_type, "field 'mChartType'", IconCompoundText.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.status_indicator, "field 'mIndicator'", TopIndicatorDivider.class);
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'mPieChart'", CrmPieChart.class);
    target.mBarChart = Utils.findRequiredViewAsType(source, R.id.chart_bar, "field 'mBarChart'", CrmHorizontalBarChart.class);
    target.mTvStatusName = Utils.findRequiredViewAsType(source, R.id.tv_status_name, "field 'mTvStatusName'", TextView.class);
    target.mTvStatusCount = Utils.findRequiredViewAsType(source, R.id.tv_status_count, "field 'mTvStatusCount'", TextView.class);
    target.mTvStatusName2 = Utils.findRequiredViewAsType(source, R.id.tv_status_name2, "field 'mTvStatusName2'", TextView.class);
    target.mTvStatusCount2 = Utils.findRequiredViewAsType(source, R.id.tv_status_count2, "field 'mTvStatusCount2'", TextView.class);
    target.mTvStatusPercent = Utils.findRequiredViewAsType(source, R.id.tv_status_percent, "field 'mTvStatusPercent'", TextView.class);
    target.mTvStatusName3 = Utils.findRequiredViewAsType(source, R.id.tv_status_name3, "field 'mTvStatusName3'", TextView.class);
    target.mTvStatusCount3 = Utils.findRequiredViewAsType(source, R.id.tv_status_count3, "field 'mTvStatusCount3'", TextView.class);
    // These three lookups pass no class, so the fields get a plain View and any layout type
    // matches.
    target.mLayoutBar = Utils.findRequiredView(source, R.id.layout_chart_bar, "field 'mLayoutBar'");
    target.mLayoutPie = Utils.findRequiredView(source, R.id.layout_chart_pie, "field 'mLayoutPie'");
    target.mLayoutFunnel = Utils.findRequiredView(source, R.id.layout_chart_funnel, "field 'mLayoutFunnel'");
    // This view comes from R.id.layout_funnel, an id distinct from R.id.layout_chart_funnel used
    // for mLayoutFunnel.
    target.mFunnelView = Utils.findRequiredViewAsType(source, R.id.layout_funnel, "field 'mFunnelView'", FunnelView.class);
  }

  /**
   * Because of CallSuper, a subclass that overrides this must call it so these fields are still
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    CrmCustomerStatusStatisticsActivity target = this.target;
    // The first call nulls this.target, so calling unbind again lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the activity holds no view
    // references afterwards.
    target.mDepartmentBtn = null;
    target.mChartType = null;
    target.mIndicator = null;
    target.mPieChart = null;
    target.mBarChart = null;
    target.mTvStatusName = null;
    target.mTvStatusCount = null;
    target.mTvStatusName2 = null;
    target.mTvStatusCount2 = null;
    target.mTvStatusPercent = null;
    target.mTvStatusName3 = null;
    target.mTvStatusCount3 = null;
    target.mLayoutBar = null;
    target.mLayoutPie = null;
    target.mLayoutFunnel = null;
    target.mFunnelView = null;
  }
}

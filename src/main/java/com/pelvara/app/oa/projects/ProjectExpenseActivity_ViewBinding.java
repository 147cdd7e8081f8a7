/*
 * Connects the expense activity's chart and layout fields to views looked up by id in a source
 * view, and clears them on unbind. Each lookup requires the view to exist with the given type.
 * unbind works only once: a second call finds target null and throws.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.CrmPieChart;

public class ProjectExpenseActivity_ViewBinding implements Unbinder {
  private ProjectExpenseActivity target;

  @UiThread
  public ProjectExpenseActivity_ViewBinding(ProjectExpenseActivity target, View source) {
    this.target = target;

    // Field and id names differ here: crmBarChart is bound to ccExpenseTotal, and costPieChart to
    // proportionOfCostPieChart.
    target.crmBarChart = Utils.findRequiredViewAsType(source, R.id.ccExpenseTotal, "field 'crmBarChart'", CrmBarChart.class);
    target.ccActualVsBudget = Utils.findRequiredViewAsType(source, R.id.ccActualVsBudget, "field 'ccActualVsBudget'", CrmCombinedChart.class);
    target.costPieChart = Utils.findRequiredViewAsType(source, R.id.proportionOfCostPieChart, "field 'costPieChart'", CrmPieChart.class);
    target.rlExpenseTotal = Utils.findRequiredViewAsType(source, R.id.rlExpenseTotal, "field 'rlExpenseTotal'", RelativeLayout.class);
    target.rlActualVsBudget = Utils.findRequiredViewAsType(source, R.id.rlActualVsBudget, "field 'rlActualVsBudget'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectExpenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated call fails at the check above.
    this.target = null;

    target.crmBarChart = null;
    target.ccActualVsBudget = null;
    target.costPieChart = null;
    target.rlExpenseTotal = null;
    target.rlActualVsBudget = null;
  }
}

/*
 * Connects the single DoubleLineChart field of HomeProjectLineChartManager.ViewHolder to the
 * lineChart view inside a source view, and clears it on unbind. A second unbind throws because the
 * holder reference is already null.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.DoubleLineChart;

public class HomeProjectLineChartManager$ViewHolder_ViewBinding implements Unbinder {
  private HomeProjectLineChartManager.ViewHolder target;

  @UiThread
  public HomeProjectLineChartManager$ViewHolder_ViewBinding(HomeProjectLineChartManager.ViewHolder target,
      View source) {
    this.target = target;

    // Fails with an exception naming the field if the view is absent or is not a DoubleLineChart.
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", DoubleLineChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeProjectLineChartManager.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineChart = null;
  }
}

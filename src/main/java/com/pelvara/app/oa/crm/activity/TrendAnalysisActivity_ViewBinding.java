package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvara.app.oa.R;

/**
 * Binds the views of TrendAnalysisActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class TrendAnalysisActivity_ViewBinding implements Unbinder {
  private TrendAnalysisActivity target;

  @UiThread
  public TrendAnalysisActivity_ViewBinding(TrendAnalysisActivity target, View source) {
    this.target = target;

    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.chart_line, "field 'mLineChart'", LineChart.class);
    target.mTvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'mTvMark'", TextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvSingleIndex = Utils.findRequiredViewAsType(source, R.id.tv_single_index, "field 'mTvSingleIndex'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendAnalysisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLineChart = null;
    target.mTvMark = null;
    target.mTvDate = null;
    target.mTvSingleIndex = null;
  }
}

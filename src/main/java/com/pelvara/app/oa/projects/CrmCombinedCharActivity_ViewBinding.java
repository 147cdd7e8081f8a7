/*
 * Binds and releases the eight view fields of CrmCombinedCharActivity. The constructor looks up
 * each field in the source view by id and type, and unbind clears them again; one binding can be
 * unbound only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

public class CrmCombinedCharActivity_ViewBinding implements Unbinder {
  private CrmCombinedCharActivity target;

  @UiThread
  public CrmCombinedCharActivity_ViewBinding(CrmCombinedCharActivity target, View source) {
    this.target = target;

    target.createTask = Utils.findRequiredViewAsType(source, R.id.createTask, "field 'createTask'", TextView.class);
    target.createTaskCount = Utils.findRequiredViewAsType(source, R.id.createTaskCount, "field 'createTaskCount'", TextView.class);
    target.completeTask = Utils.findRequiredViewAsType(source, R.id.completeTask, "field 'completeTask'", TextView.class);
    target.completeTaskCount = Utils.findRequiredViewAsType(source, R.id.completeTaskCount, "field 'completeTaskCount'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.projectName = Utils.findRequiredViewAsType(source, R.id.projectName, "field 'projectName'", TextView.class);
    target.mTopIndicator = Utils.findRequiredViewAsType(source, R.id.month_indicator, "field 'mTopIndicator'", TopIndicatorDivider.class);
    target.crmCombinedChart = Utils.findRequiredViewAsType(source, R.id.crmCombinedChart, "field 'crmCombinedChart'", CrmCombinedChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of quietly nulling the fields
    // again; nulling the fields drops the activity's references to the views.
    CrmCombinedCharActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createTask = null;
    target.createTaskCount = null;
    target.completeTask = null;
    target.completeTaskCount = null;
    target.layout = null;
    target.projectName = null;
    target.mTopIndicator = null;
    target.crmCombinedChart = null;
  }
}

/*
 * Binds GanttFragment's two view fields by looking up their ids in the inflated view, and clears
 * them again on unbind. Both lookups are required, so a layout lacking either id fails at bind
 * time. unbind works once; a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.projects.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.table.TableFixHeaders;

public class GanttFragment_ViewBinding implements Unbinder {
  private GanttFragment target;

  @UiThread
  public GanttFragment_ViewBinding(GanttFragment target, View source) {
    this.target = target;

    target.ganttChart = Utils.findRequiredViewAsType(source, R.id.gantt_chart, "field 'ganttChart'", TableFixHeaders.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GanttFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ganttChart = null;
    target.emptyView = null;
  }
}

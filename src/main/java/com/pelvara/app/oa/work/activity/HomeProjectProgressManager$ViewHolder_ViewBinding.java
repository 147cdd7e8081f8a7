/*
 * Connects the eight fields of HomeProjectProgressManager.ViewHolder (four TextViews, two
 * CircleProgressViews and two LinearLayouts) to child views of a source view by resource id, and
 * clears them on unbind. The constructor keeps the holder and fills each field. Unbind drops the
 * holder reference first and then nulls every field, so it can succeed only once.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.CircleProgressView;

public class HomeProjectProgressManager$ViewHolder_ViewBinding implements Unbinder {
  private HomeProjectProgressManager.ViewHolder target;

  @UiThread
  public HomeProjectProgressManager$ViewHolder_ViewBinding(HomeProjectProgressManager.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if its id is missing or the view
    // has another type.
    target.tvDoingProject = Utils.findRequiredViewAsType(source, R.id.tvDoingProject, "field 'tvDoingProject'", TextView.class);
    target.tvOverdue = Utils.findRequiredViewAsType(source, R.id.tvOverdue, "field 'tvOverdue'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
    target.tvAllTask = Utils.findRequiredViewAsType(source, R.id.tvAllTask, "field 'tvAllTask'", TextView.class);
    target.taskCompleteProgress = Utils.findRequiredViewAsType(source, R.id.taskCompleteProgress, "field 'taskCompleteProgress'", CircleProgressView.class);
    target.llDoneLayout = Utils.findRequiredViewAsType(source, R.id.llDoneLayout, "field 'llDoneLayout'", LinearLayout.class);
    target.taskOverdueProgress = Utils.findRequiredViewAsType(source, R.id.taskOverdueProgress, "field 'taskOverdueProgress'", CircleProgressView.class);
    target.llOverdueLayout = Utils.findRequiredViewAsType(source, R.id.llOverdueLayout, "field 'llOverdueLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeProjectProgressManager.ViewHolder target = this.target;
    // A repeated unbind finds target null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the holder no longer references the views.
    target.tvDoingProject = null;
    target.tvOverdue = null;
    target.tvDone = null;
    target.tvAllTask = null;
    target.taskCompleteProgress = null;
    target.llDoneLayout = null;
    target.taskOverdueProgress = null;
    target.llOverdueLayout = null;
  }
}

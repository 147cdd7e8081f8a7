/*
 * Binds WorkReportProjectDetailActivity's seven view fields to views found in the given source,
 * and clears them on unbind. center is fetched as a plain View with no type check, while every
 * other lookup also checks the view's class.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkReportProjectDetailActivity_ViewBinding implements Unbinder {
  private WorkReportProjectDetailActivity target;

  @UiThread
  public WorkReportProjectDetailActivity_ViewBinding(WorkReportProjectDetailActivity target,
      View source) {
    this.target = target;

    // Every lookup is required, so a missing id throws an exception naming the field, and the
    // layout must contain all seven ids.
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_normal_time, "field 'tvNormalTime'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
    target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_over_time, "field 'tvOverTime'", TextView.class);
    target.tvOver = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'tvOver'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportProjectDetailActivity target = this.target;
    // Calling unbind a second time throws here, since target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotal = null;
    target.tvNormalTime = null;
    target.tvNormal = null;
    target.center = null;
    target.tvOverTime = null;
    target.tvOver = null;
    target.recycler = null;
  }
}

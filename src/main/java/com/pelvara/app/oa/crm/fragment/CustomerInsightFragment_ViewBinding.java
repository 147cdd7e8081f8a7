/*
 * Looks up four views of the fragment inside the given source view and stores them in the
 * fragment's fields; unbind nulls those fields and releases the target. Binding and unbinding are
 * meant to happen once each, and a second unbind throws IllegalStateException because target is
 * already null.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;

/**
 * Binds the views of CustomerInsightFragment by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CustomerInsightFragment_ViewBinding implements Unbinder {
  private CustomerInsightFragment target;

  @UiThread
  public CustomerInsightFragment_ViewBinding(CustomerInsightFragment target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mRecycleViewReason = Utils.findRequiredViewAsType(source, R.id.rv_reason, "field 'mRecycleViewReason'", RecyclerView.class);
    // The lookup is typed to CrmDashBoardView, so the layout view with this id must be that class,
    // or binding fails at once.
    target.mViewDashBoard = Utils.findRequiredViewAsType(source, R.id.view_dashboard, "field 'mViewDashBoard'", CrmDashBoardView.class);
    target.tvTrendAnalysis = Utils.findRequiredViewAsType(source, R.id.tv_trend_analysis, "field 'tvTrendAnalysis'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerInsightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated unbind stops at the guard above instead
    // of running again.
    this.target = null;

    target.mIvBack = null;
    target.mRecycleViewReason = null;
    target.mViewDashBoard = null;
    target.tvTrendAnalysis = null;
  }
}

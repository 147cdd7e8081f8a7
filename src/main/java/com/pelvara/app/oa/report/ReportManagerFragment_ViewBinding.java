/*
 * Looks up six views under the given root by id and stores them in fields of
 * ReportManagerFragment, casting all but the date-select layout to their declared types; unbind
 * later nulls those same fields. Create the binding once with the inflated root and unbind it
 * once, since the first unbind drops the target.
 */
package com.pelvara.app.oa.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of ReportManagerFragment by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ReportManagerFragment_ViewBinding implements Unbinder {
  private ReportManagerFragment target;

  @UiThread
  public ReportManagerFragment_ViewBinding(ReportManagerFragment target, View source) {
    // Held only so unbind can reach the fragment's fields; null marks the binding as cleared.
    this.target = target;

    // Kept as a plain View, so this lookup makes no type check.
    target.mLayoutDateSelect = Utils.findRequiredView(source, R.id.rl_date_select, "field 'mLayoutDateSelect'");
    target.mTextViewExpand = Utils.findRequiredViewAsType(source, R.id.tv_report_manager_switch, "field 'mTextViewExpand'", TextView.class);
    target.mTextViewDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTextViewDate'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewNo = Utils.findRequiredViewAsType(source, R.id.ll_no_sub_view, "field 'mViewNo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportManagerFragment target = this.target;
    // Because the target is cleared before the fields, a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutDateSelect = null;
    target.mTextViewExpand = null;
    target.mTextViewDate = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mViewNo = null;
  }
}

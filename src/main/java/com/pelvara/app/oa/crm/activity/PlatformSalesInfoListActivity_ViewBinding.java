/*
 * Construction fills five fields of the activity from the source view, including the time label
 * and the refresh container; unbind later nulls the same five fields through the target kept in
 * between. The description strings passed to each lookup name the field in the exception message
 * when it fails.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of PlatformSalesInfoListActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class PlatformSalesInfoListActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards marks the binding as spent.
   */
  private PlatformSalesInfoListActivity target;

  @UiThread
  public PlatformSalesInfoListActivity_ViewBinding(PlatformSalesInfoListActivity target, View source) {
    this.target = target;

    // A later failing lookup leaves the fields set above it in place, since nothing is rolled
    // back.
    target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    // Untyped lookup: the empty view may be any View subclass.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformSalesInfoListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so that a repeated unbind throws the exception above.
    this.target = null;

    // After these lines the activity's fields read null, and code using them needs its own null
    // check.
    target.mTvScope = null;
    target.mTvTime = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshView = null;
    target.mEmptyView = null;
  }
}

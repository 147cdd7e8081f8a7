/*
 * Binds the platform customer amount list screen: a scope text view, an empty view, the list and
 * its swipe refresh container. Each is stored in the activity's field and nulled again in unbind.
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
 * Binds the views of PlatformCustomerAmountListActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class PlatformCustomerAmountListActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a repeated call throws.
   */
  private PlatformCustomerAmountListActivity target;

  @UiThread
  public PlatformCustomerAmountListActivity_ViewBinding(PlatformCustomerAmountListActivity target, View source) {
    this.target = target;

    target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
    // The empty view is bound untyped, so any view class with this id is accepted.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    // The list id is pull_refresh_list while the field is mRecyclerView, so the layout must use
    // that id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformCustomerAmountListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvScope = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshView = null;
  }
}

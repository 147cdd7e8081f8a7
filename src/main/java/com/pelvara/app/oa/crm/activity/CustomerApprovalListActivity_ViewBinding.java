/*
 * Assigns four views of the given source to the activity's fields: the list, its swipe layout, the
 * empty view and the floating button. unbind nulls the same four. The binding is single-use,
 * because unbind fails when it is called a second time.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of CustomerApprovalListActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CustomerApprovalListActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind. A null here makes any later unbind throw.
   */
  private CustomerApprovalListActivity target;

  /**
   * Runs on the UI thread only. emptyView is looked up as a plain View with no type check; the
   * other three are checked against the class passed with them.
   */
  @UiThread
  public CustomerApprovalListActivity_ViewBinding(CustomerApprovalListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.mFloatBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatBtn'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerApprovalListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference before nulling the views is what stops a second unbind
    // from running.
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshView = null;
    target.emptyView = null;
    target.mFloatBtn = null;
  }
}

/*
 * Assigns ten views of the given source to CustomerListActivity's fields: the list, its
 * swipe-refresh container, three TextView buttons, a title TextView and four plain views. unbind
 * nulls all ten and throws on a second call.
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
 * Binds the views of CustomerListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CustomerListActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first thing in unbind. A null here means the binding has already been undone.
   */
  private CustomerListActivity target;

  /**
   * Runs on the UI thread only. mCoverLayout, mEmptyView, divider and anchorForCustomer are plain
   * View lookups; the other six are checked against the class passed with them.
   */
  @UiThread
  public CustomerListActivity_ViewBinding(CustomerListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'mBtnFilter'", TextView.class);
    target.mBtnNearbyCustomer = Utils.findRequiredViewAsType(source, R.id.btn_nearby_customer, "field 'mBtnNearbyCustomer'", TextView.class);
    target.mBtnSort = Utils.findRequiredViewAsType(source, R.id.btn_sort, "field 'mBtnSort'", TextView.class);
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    // The TextView with id tv_text_with_icon is bound to the field named title.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'title'", TextView.class);
    target.anchorForCustomer = Utils.findRequiredView(source, R.id.anchor_for_customer, "field 'anchorForCustomer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same ten fields the constructor sets. When a view is added to or removed from the
    // constructor, this list must change with it.
    target.mRecyclerView = null;
    target.mSwipeRefreshView = null;
    target.mBtnFilter = null;
    target.mBtnNearbyCustomer = null;
    target.mBtnSort = null;
    target.mCoverLayout = null;
    target.mEmptyView = null;
    target.divider = null;
    target.title = null;
    target.anchorForCustomer = null;
  }
}

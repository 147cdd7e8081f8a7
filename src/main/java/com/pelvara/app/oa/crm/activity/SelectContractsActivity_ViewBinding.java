/*
 * Construction fills the contract list screen's fields: refresh container, list, empty view, count
 * label and the view that opens the selected contracts. unbind nulls them all through the target
 * kept from construction, and only one unbind call is allowed.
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
 * Binds the views of SelectContractsActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class SelectContractsActivity_ViewBinding implements Unbinder {
  private SelectContractsActivity target;

  @UiThread
  public SelectContractsActivity_ViewBinding(SelectContractsActivity target, View source) {
    this.target = target;

    // Here the swipe_layout container goes into mRefreshView, not mSwipeRefreshView as on the
    // sibling screens.
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    // List and empty view use contract-specific ids, not the shared pull_refresh_list and
    // empty_view ids.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_contract_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view_contract, "field 'mEmptyView'");
    target.mContractCount = Utils.findRequiredViewAsType(source, R.id.tv_contract_count, "field 'mContractCount'", TextView.class);
    // Untyped lookup: the selected-contracts entry may be any View.
    target.mShowSelectedContracts = Utils.findRequiredView(source, R.id.view_show_selected_contracts, "field 'mShowSelectedContracts'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContractsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so a second unbind throws.
    this.target = null;

    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mContractCount = null;
    target.mShowSelectedContracts = null;
  }
}

/*
 * Binds the opportunity search screen's swipe refresh container, list, hint view and clearable
 * search field to the activity. These are the same four fields and ids as in the open sea customer
 * search binding, bound in a different order.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;

/**
 * Binds the views of OpportunitySearchActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class OpportunitySearchActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, after which unbind throws.
   */
  private OpportunitySearchActivity target;

  @UiThread
  public OpportunitySearchActivity_ViewBinding(OpportunitySearchActivity target, View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // Bound without a type, so only the presence of R.id.view_hint is checked.
    target.mHintView = Utils.findRequiredView(source, R.id.view_hint, "field 'mHintView'");
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEditText'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunitySearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mHintView = null;
    target.mEditText = null;
  }
}

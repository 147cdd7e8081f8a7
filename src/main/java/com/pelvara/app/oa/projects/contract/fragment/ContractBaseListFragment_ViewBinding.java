/*
 * Binds the contract list fragment's views from an inflated layout. The constructor looks up each
 * required view by id, casts it to the declared type and stores it on the fragment's fields.
 * unbind later clears those fields and the held fragment reference. The constructor must run on
 * the UI thread before the fragment touches any of these fields, and unbind can succeed only once
 * per binding.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ContractBaseListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what marks the binding as already
   * cleared.
   */
  private ContractBaseListFragment listFragment;

  @UiThread
  public ContractBaseListFragment_ViewBinding(ContractBaseListFragment listFragment,
                                              View source) {
    this.listFragment = listFragment;
    // findRequiredViewAsType throws if the id is absent from source or the view is of another
    // type, and the quoted field name goes into that error message.
    listFragment.mContractTabOptionView = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mContractTabOptionView'", ContractTabOptionView.class);
    listFragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    listFragment.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", CustomSwipeRefreshView.class);
    listFragment.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
    listFragment.commentLayoutLine = Utils.findRequiredViewAsType(source, R.id.comment_layout_line, "field 'commentLayoutLine'", LinearLayout.class);
    listFragment.reAmount = Utils.findRequiredViewAsType(source, R.id.re_amount, "field 'reAmount'", TextView.class);
    listFragment.pyAmount = Utils.findRequiredViewAsType(source, R.id.py_amount, "field 'pyAmount'", TextView.class);
    listFragment.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
    listFragment.refundView = Utils.findRequiredViewAsType(source, R.id.refund, "field 'refundView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for the field clearing below after the member is
    // nulled.
    ContractBaseListFragment listFragment = this.listFragment;
    if (listFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the member first makes a second unbind hit the guard above and throw instead of
    // silently repeating.
    this.listFragment = null;
    // Nulling every bound field drops the fragment's references to the view hierarchy, so a
    // fragment that outlives its views does not keep them alive.
    listFragment.mContractTabOptionView = null;
    listFragment.recyclerView = null;
    listFragment.swipeLayout = null;
    listFragment.emptyView = null;
    listFragment.commentLayoutLine = null;
    listFragment.reAmount = null;
    listFragment.pyAmount = null;
    listFragment.bottomBar = null;
    listFragment.refundView = null;
  }
}

/*
 * Construction fills the list, its refresh container, the empty view and a floating action button
 * on the activity; unbind nulls those four fields through the target kept in between. Only one
 * unbind call is allowed.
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
 * Binds the views of ShowSpecialContactActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ShowSpecialContactActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how the repeated-call check works.
   */
  private ShowSpecialContactActivity target;

  @UiThread
  public ShowSpecialContactActivity_ViewBinding(ShowSpecialContactActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_show_contact, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    // This screen's field is emptyView, without the m prefix used elsewhere; untyped, so any View
    // fits.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // The view at R.id.fab must be a support-design FloatingActionButton or a subclass, otherwise
    // the cast fails.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSpecialContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so a second unbind throws.
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshView = null;
    target.emptyView = null;
    target.fab = null;
  }
}

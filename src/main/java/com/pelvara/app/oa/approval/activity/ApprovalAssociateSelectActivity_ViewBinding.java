/*
 * Keeps a reference to the activity from bind until unbind. The constructor writes eight view
 * fields of the target from the source view. unbind writes null to the same eight fields, so the
 * activity holds none of these views afterwards.
 */
package com.pelvara.app.oa.approval.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of ApprovalAssociateSelectActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ApprovalAssociateSelectActivity_ViewBinding implements Unbinder {
  /**
   * This field is non-null from construction until the first unbind, and unbind uses it as the
   * flag that says whether the bindings are still live.
   */
  private ApprovalAssociateSelectActivity target;

  /**
   * The string arguments only name the field in the error message when a lookup fails; they play
   * no part in the lookup itself.
   */
  @UiThread
  public ApprovalAssociateSelectActivity_ViewBinding(ApprovalAssociateSelectActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mListView'", RecyclerView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshView'", CustomSwipeRefreshView.class);
    target.sumLayout = Utils.findRequiredViewAsType(source, R.id.sum_layout, "field 'sumLayout'", RelativeLayout.class);
    target.sumSelect = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'sumSelect'", TextView.class);
    // The four empty-state views are bound even when the list has rows, so the layout must always
    // contain them.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'emptyHint'", TextView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local so that this.target can be cleared before the views are, and
    // a second unbind then reaches the guard below.
    ApprovalAssociateSelectActivity target = this.target;
    // A second unbind throws IllegalStateException rather than passing silently, so a double
    // unbind in the activity's lifecycle shows up as a crash.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here. A new binding needs a matching clear, or
    // the activity keeps that view after unbind.
    target.mListView = null;
    target.swipeRefreshView = null;
    target.sumLayout = null;
    target.sumSelect = null;
    target.emptyView = null;
    target.emptyHint = null;
    target.emptyTitle = null;
    target.emptyImage = null;
  }
}

/*
 * Wires the views of CrmRankActivity's layout onto that activity's fields and later clears them.
 * The constructor looks each view up by id inside the given root view and assigns it to the
 * matching field. unbind then nulls the same ten fields, so the activity no longer holds the
 * views. The constructor binds once per instance, and unbind may run only once after it.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class CrmRankActivity_ViewBinding implements Unbinder {
  private CrmRankActivity target;

  @UiThread
  public CrmRankActivity_ViewBinding(CrmRankActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source or, for the typed calls, if the
    // view is not of the stated class. The quoted field name is used in that error message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
    target.mTvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'mTvMonth'", TextView.class);
    target.mTvDep = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'mTvDep'", TextView.class);
    target.mTvRankType = Utils.findRequiredViewAsType(source, R.id.tv_rank_type, "field 'mTvRankType'", TextView.class);
    target.mTvScopeType = Utils.findRequiredViewAsType(source, R.id.tv_scope_type, "field 'mTvScopeType'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    // mCoverLayout and viewRankTip are kept as plain View, so no type check is made for them.
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.layoutRankBg = Utils.findRequiredViewAsType(source, R.id.layout_rank_background, "field 'layoutRankBg'", RelativeLayout.class);
    target.viewRankTip = Utils.findRequiredView(source, R.id.iv_rank_tip, "field 'viewRankTip'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and clearing the field first makes a second unbind fail with
    // IllegalStateException instead of silently re-clearing.
    CrmRankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTvMonth = null;
    target.mTvDep = null;
    target.mTvRankType = null;
    target.mTvScopeType = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mCoverLayout = null;
    target.layoutRankBg = null;
    target.viewRankTip = null;
  }
}

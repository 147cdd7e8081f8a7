/*
 * Sets ClueListActivity's eight view fields in the constructor and nulls them in unbind. The three
 * filter layouts and the cover layout are bound as untyped Views, while the rest are checked
 * against their classes.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;

/**
 * Binds the views of ClueListActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class ClueListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null on the first unbind, so a repeated unbind throws.
   */
  private ClueListActivity target;

  @UiThread
  public ClueListActivity_ViewBinding(ClueListActivity target, View source) {
    this.target = target;

    target.mTvContactCount = Utils.findRequiredViewAsType(source, R.id.tv_contact_count, "field 'mTvContactCount'", TextView.class);
    // The nearby, city and industry layouts are bound without a type check, so any view class
    // there is accepted.
    target.mLayoutNearby = Utils.findRequiredView(source, R.id.layout_nearby, "field 'mLayoutNearby'");
    target.mLayoutCity = Utils.findRequiredView(source, R.id.layout_city, "field 'mLayoutCity'");
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    target.mLayoutIndustry = Utils.findRequiredView(source, R.id.layout_industry, "field 'mLayoutIndustry'");
    target.mTvIndustry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'mTvIndustry'", TextView.class);
    // The rv_list view must be the project's RefreshRecyclerView or a subclass of it.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RefreshRecyclerView.class);
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClueListActivity target = this.target;
    // This guard makes unbind one-shot, and it fires before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvContactCount = null;
    target.mLayoutNearby = null;
    target.mLayoutCity = null;
    target.mTvCity = null;
    target.mLayoutIndustry = null;
    target.mTvIndustry = null;
    target.mRecyclerView = null;
    target.mCoverLayout = null;
  }
}

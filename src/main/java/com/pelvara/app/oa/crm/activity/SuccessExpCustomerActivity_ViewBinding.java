/*
 * Construction fills nine fields of the customer screen: a comment list, sort and filter rows with
 * their labels, a cover layout, a divider, the company label and a back image. unbind nulls the
 * same nine through the target kept in between, and a second unbind throws. Field names mix the
 * m-prefixed and unprefixed forms, and unbind uses them as they stand.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of SuccessExpCustomerActivity by id. Every lookup is required, so a missing id
 * or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class SuccessExpCustomerActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; its null is the guard against unbinding twice.
   */
  private SuccessExpCustomerActivity target;

  @UiThread
  public SuccessExpCustomerActivity_ViewBinding(SuccessExpCustomerActivity target, View source) {
    this.target = target;

    // The list comes from rv_comment, not the shared pull_refresh_list id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'mRecyclerView'", RecyclerView.class);
    // Untyped lookups: the sort and filter rows, cover layout and divider accept any View.
    target.mLayoutSort = Utils.findRequiredView(source, R.id.layout_sort, "field 'mLayoutSort'");
    target.mLayoutFilter = Utils.findRequiredView(source, R.id.layout_filter, "field 'mLayoutFilter'");
    target.mTvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    target.mTvFilter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mTvFilter'", TextView.class);
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // tvCompanyName and ivBack have no m prefix; renaming them in the activity means renaming them
    // here too.
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessExpCustomerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so the guard above trips on a repeat call.
    this.target = null;

    // Releases the activity's view references; its code then reads null here.
    target.mRecyclerView = null;
    target.mLayoutSort = null;
    target.mLayoutFilter = null;
    target.mTvSort = null;
    target.mTvFilter = null;
    target.mCoverLayout = null;
    target.mDivider = null;
    target.tvCompanyName = null;
    target.ivBack = null;
  }
}

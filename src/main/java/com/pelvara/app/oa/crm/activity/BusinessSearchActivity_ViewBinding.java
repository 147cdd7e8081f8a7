/*
 * ButterKnife binding for BusinessSearchActivity. The constructor fills eight activity fields from
 * the given root view, and unbind nulls the same eight so the views are released. Each binding
 * object can be unbound only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.text.ClearEditText;

/**
 * Binds the views of BusinessSearchActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class BusinessSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set only in the constructor and null after unbind.
   */
  private BusinessSearchActivity target;

  @UiThread
  public BusinessSearchActivity_ViewBinding(BusinessSearchActivity target, View source) {
    this.target = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    // Two separate ClearEditText fields bound from distinct ids, et_search and et_search_business,
    // so each field holds its own box.
    target.etTitleSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etTitleSearch'", ClearEditText.class);
    // Bound without a type check, so the empty view may be any View in the layout.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.layoutCover = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'layoutCover'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_business_list, "field 'mRecyclerView'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search_business, "field 'etSearch'", ClearEditText.class);
    target.tvListNum = Utils.findRequiredViewAsType(source, R.id.tv_list_num, "field 'tvListNum'", TextView.class);
    target.layoutHint = Utils.findRequiredViewAsType(source, R.id.ll_business_search_hint, "field 'layoutHint'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessSearchActivity target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.etTitleSearch = null;
    target.mEmptyView = null;
    target.layoutCover = null;
    target.mRecyclerView = null;
    target.etSearch = null;
    target.tvListNum = null;
    target.layoutHint = null;
  }
}

/*
 * Assigns five views of the given source to the activity's fields in the constructor. unbind later
 * sets those same five fields back to null. The constructor must come first, and unbind may run
 * only once for each binding.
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
import com.pelvara.design.widget.text.ClearEditText;

/**
 * Binds the views of CrmPoiSearchActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class CrmPoiSearchActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until the first unbind. Its null value is what marks the
   * binding as spent.
   */
  private CrmPoiSearchActivity target;

  /**
   * Runs on the UI thread. The quoted string passed with each lookup names the field in the error
   * raised when the view is absent or has another type.
   */
  @UiThread
  public CrmPoiSearchActivity_ViewBinding(CrmPoiSearchActivity target, View source) {
    this.target = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mRecyclerView'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", ClearEditText.class);
    target.tvSearchResult = Utils.findRequiredViewAsType(source, R.id.tv_search_result, "field 'tvSearchResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the activity's fields can still be
    // nulled after the binding is marked spent.
    CrmPoiSearchActivity target = this.target;
    // A second unbind throws instead of doing nothing, and it does so before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.etSearch = null;
    target.tvSearchResult = null;
  }
}

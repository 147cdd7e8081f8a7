package com.pelvara.app.oa.report.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of ReportListFragment by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class ReportListFragment_ViewBinding implements Unbinder {
  private ReportListFragment target;

  @UiThread
  public ReportListFragment_ViewBinding(ReportListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
    target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwiperRefreshView = null;
  }
}

package com.pelvara.app.oa.announce.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Binds the views of AnnounceListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class AnnounceListActivity_ViewBinding implements Unbinder {
  private AnnounceListActivity target;

  @UiThread
  public AnnounceListActivity_ViewBinding(AnnounceListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mFab = Utils.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnounceListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mFab = null;
    target.mSwipeRefreshView = null;
  }
}

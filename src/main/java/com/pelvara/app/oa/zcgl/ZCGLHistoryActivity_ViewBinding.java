/*
 * Binds the history screen's views. The constructor looks up each required view by id in the given
 * root and stores it in the matching activity field. unbind sets those fields back to null so the
 * activity no longer holds the views. The target is cleared first, so unbinding works once and a
 * second call throws.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ZCGLHistoryActivity_ViewBinding implements Unbinder {
  private ZCGLHistoryActivity target;

  @UiThread
  public ZCGLHistoryActivity_ViewBinding(ZCGLHistoryActivity target, View source) {
    this.target = target;

    target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwiperRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.center = null;
  }
}

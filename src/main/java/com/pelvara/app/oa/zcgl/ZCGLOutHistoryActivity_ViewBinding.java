/*
 * Binds ZCGLOutHistoryActivity's three views by ID into its fields; a missing or mistyped view
 * makes the lookup throw with the quoted field name. unbind nulls those fields and the target
 * reference.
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

public class ZCGLOutHistoryActivity_ViewBinding implements Unbinder {
  private ZCGLOutHistoryActivity target;

  @UiThread
  public ZCGLOutHistoryActivity_ViewBinding(ZCGLOutHistoryActivity target, View source) {
    this.target = target;

    target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLOutHistoryActivity target = this.target;
    // The target is nulled before the fields are, so calling unbind a second time throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwiperRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}

/*
 * Attaches ZCGLList2Activity's tab strip, refresh container, list, empty view, two amount labels
 * and the plain view that the filter popup drops from, and releases them on unbind. Binding must
 * finish before the screen reads any of these fields, which is why its onCreate binds right after
 * setting the layout.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ZCGLList2Activity_ViewBinding implements Unbinder {
  private ZCGLList2Activity target;

  @UiThread
  public ZCGLList2Activity_ViewBinding(ZCGLList2Activity target, View source) {
    this.target = target;

    // center is only used as a position anchor, so it is looked up as a plain View without a type
    // check.
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'tvAmount'", TextView.class);
    target.tvInAmount = Utils.findRequiredViewAsType(source, R.id.tvInAmount, "field 'tvInAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLList2Activity target = this.target;
    // Calling unbind a second time is an error, reported by this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.center = null;
    target.tabs = null;
    target.mSwiperRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.tvAmount = null;
    target.tvInAmount = null;
  }
}

/*
 * Assigns the task list fragment's swipe refresh view and recycler view from its inflated layout;
 * unbind nulls both and drops the fragment reference.
 */
package com.pelvara.app.oa.projects.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectTaskListFragment_ViewBinding implements Unbinder {
  private SelectTaskListFragment target;

  @UiThread
  public SelectTaskListFragment_ViewBinding(SelectTaskListFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view class raises an exception that names the field.
    target.mSwiperRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRefreshView'", CustomSwipeRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTaskListFragment target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwiperRefreshView = null;
    target.mListView = null;
  }
}

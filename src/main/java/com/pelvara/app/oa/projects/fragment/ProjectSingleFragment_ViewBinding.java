/*
 * Looks up the list, empty view, refresh view and bottom button of the single-select fragment in
 * its inflated layout and assigns them to its fields; unbind nulls those fields and drops the
 * fragment reference.
 */
package com.pelvara.app.oa.projects.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ProjectSingleFragment_ViewBinding implements Unbinder {
  private ProjectSingleFragment target;

  @UiThread
  public ProjectSingleFragment_ViewBinding(ProjectSingleFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refreshView, "field 'refreshView'", CustomSwipeRefreshView.class);
    // The bottom button is bound as a plain View, so no class check is made for it.
    target.bottomButton = Utils.findRequiredView(source, R.id.bottom_button, "field 'bottomButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectSingleFragment target = this.target;
    // Unbinding twice throws, since the target reference is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.emptyView = null;
    target.refreshView = null;
    target.bottomButton = null;
  }
}

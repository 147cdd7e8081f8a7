/*
 * Connects the activity's nine annotated view fields to the views with matching ids under a source
 * view, and clears them again on unbind.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * Holds the activity only between construction and unbind.
 */
public class ProjectAssociateSelectActivity_ViewBinding implements Unbinder {
  private ProjectAssociateSelectActivity target;

  @UiThread
  public ProjectAssociateSelectActivity_ViewBinding(ProjectAssociateSelectActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into its message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshView'", CustomSwipeRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mListView'", RecyclerView.class);
    target.sumSelect = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'sumSelect'", TextView.class);
    target.sumLayout = Utils.findRequiredViewAsType(source, R.id.sum_layout, "field 'sumLayout'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'emptyHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectAssociateSelectActivity target = this.target;
    // A second unbind throws, because the first one drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is set to null so the views are no longer referenced from the activity.
    target.mTitleView = null;
    target.swipeRefreshView = null;
    target.mListView = null;
    target.sumSelect = null;
    target.sumLayout = null;
    target.emptyView = null;
    target.emptyImage = null;
    target.emptyTitle = null;
    target.emptyHint = null;
  }
}

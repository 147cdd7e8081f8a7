/*
 * Connects ProjectLogActivity's list and refresh-layout fields to their views, and clears them
 * again on unbind.
 */
package com.pelvara.app.oa.projects.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;

public class ProjectLogActivity_ViewBinding implements Unbinder {
  private ProjectLogActivity target;

  @UiThread
  public ProjectLogActivity_ViewBinding(ProjectLogActivity target, View source) {
    this.target = target;

    // The lookup fails with an error naming the field if the view is missing or has the wrong
    // type.
    target.projectPost = Utils.findRequiredViewAsType(source, R.id.project_post, "field 'projectPost'", ListView.class);
    target.materialRefreshLayout = Utils.findRequiredViewAsType(source, R.id.material_layout, "field 'materialRefreshLayout'", MaterialRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectLogActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.projectPost = null;
    target.materialRefreshLayout = null;
  }
}

package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;

/**
 * Binds the views of ProjectHomeActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ProjectHomeActivity_ViewBinding implements Unbinder {
  private ProjectHomeActivity target;

  @UiThread
  public ProjectHomeActivity_ViewBinding(ProjectHomeActivity target, View source) {
    this.target = target;

    target.materialRefreshLayout = Utils.findRequiredViewAsType(source, R.id.material_layout, "field 'materialRefreshLayout'", MaterialRefreshLayout.class);
    target.project_posts = Utils.findRequiredViewAsType(source, R.id.project_post, "field 'project_posts'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.materialRefreshLayout = null;
    target.project_posts = null;
  }
}

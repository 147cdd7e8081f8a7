/*
 * Binds the description TextView of ProjectSingleActivity from a view tree, using ButterKnife's
 * binder form, and clears that field when unbound.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectSingleActivity_ViewBinding implements Unbinder {
  private ProjectSingleActivity target;

  @UiThread
  public ProjectSingleActivity_ViewBinding(ProjectSingleActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has a different type.
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectSingleActivity target = this.target;
    // Unbinding works only once; a second call throws, because the target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDesc = null;
  }
}

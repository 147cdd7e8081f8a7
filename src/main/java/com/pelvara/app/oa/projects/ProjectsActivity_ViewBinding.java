/*
 * Assigns the four views this activity declares with @BindView, looking each up by id in the
 * source view and failing on any missing one. unbind clears them and may run only once, because
 * target is nulled on the first call.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectsActivity_ViewBinding implements Unbinder {
  private ProjectsActivity target;

  @UiThread
  public ProjectsActivity_ViewBinding(ProjectsActivity target, View source) {
    this.target = target;

    target.tvProject = Utils.findRequiredViewAsType(source, R.id.tv_project, "field 'tvProject'", TextView.class);
    target.frameProject = Utils.findRequiredView(source, R.id.frame_project, "field 'frameProject'");
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
    target.rlBadgeLayout = Utils.findRequiredView(source, R.id.rlBadgeLayout, "field 'rlBadgeLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectsActivity target = this.target;
    // A null target here means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvProject = null;
    target.frameProject = null;
    target.ivSearch = null;
    target.rlBadgeLayout = null;
  }
}

/*
 * ButterKnife binding for ProjectCalendarActivity: the constructor finds custom_title in the
 * source view and stores it in tvTitle, failing if the view is missing or is not a TextView;
 * unbind clears both the field and the stored target.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ProjectCalendarActivity_ViewBinding implements Unbinder {
  private ProjectCalendarActivity target;

  @UiThread
  public ProjectCalendarActivity_ViewBinding(ProjectCalendarActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectCalendarActivity target = this.target;
    // target is cleared below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}

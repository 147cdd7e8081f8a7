/*
 * Copies each view from the inflated source into the activity's fields in the constructor and
 * nulls the same fields in unbind, so the activity must keep those fields visible to this class
 * and must not use them after unbind. The target field doubles as the state: non-null while bound
 * and null after unbind, which makes a second unbind throw.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.CustomGridView;

/**
 * Binds the views of ProjectSettingActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ProjectSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind, whose null check relies on it.
   */
  private ProjectSettingActivity target;

  @UiThread
  public ProjectSettingActivity_ViewBinding(ProjectSettingActivity target, View source) {
    this.target = target;

    // The layout id (member_gridView) and the field name differ; the lookup uses the id, and the
    // quoted text only names the field in the error raised for a missing view.
    target.memberGridView = Utils.findRequiredViewAsType(source, R.id.member_gridView, "field 'memberGridView'", CustomGridView.class);
    target.projectCustomLayout = Utils.findRequiredViewAsType(source, R.id.project_custom_layout, "field 'projectCustomLayout'", RelativeLayout.class);
    target.projectApprovalLayout = Utils.findRequiredViewAsType(source, R.id.project_approval_layout, "field 'projectApprovalLayout'", RelativeLayout.class);
    target.projectCopyLayout = Utils.findRequiredViewAsType(source, R.id.project_copy_layout, "field 'projectCopyLayout'", RelativeLayout.class);
    target.projectArchiveLayout = Utils.findRequiredViewAsType(source, R.id.project_archive_layout, "field 'projectArchiveLayout'", RelativeLayout.class);
    target.archiveTxt = Utils.findRequiredViewAsType(source, R.id.project_archive_txt, "field 'archiveTxt'", TextView.class);
    target.projectMemberLayout = Utils.findRequiredViewAsType(source, R.id.project_member_layout, "field 'projectMemberLayout'", RelativeLayout.class);
    // Bound as a TextView, so the view with this id in the layout must be a TextView.
    target.projectDeleteLayout = Utils.findRequiredViewAsType(source, R.id.project_delete_layout, "field 'projectDeleteLayout'", TextView.class);
    target.project_member_count = Utils.findRequiredViewAsType(source, R.id.project_member_count, "field 'project_member_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the exception above instead of clearing
    // again.
    this.target = null;

    target.memberGridView = null;
    target.projectCustomLayout = null;
    target.projectApprovalLayout = null;
    target.projectCopyLayout = null;
    target.projectArchiveLayout = null;
    target.archiveTxt = null;
    target.projectMemberLayout = null;
    target.projectDeleteLayout = null;
    target.project_member_count = null;
  }
}

package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.view.ProjectSelectCopyItemView;

/**
 * Binds the views of ProjectCopySelectActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ProjectCopySelectActivity_ViewBinding implements Unbinder {
  private ProjectCopySelectActivity target;

  @UiThread
  public ProjectCopySelectActivity_ViewBinding(ProjectCopySelectActivity target, View source) {
    this.target = target;

    target.taskBoardLayout = Utils.findRequiredViewAsType(source, R.id.task_board_layout, "field 'taskBoardLayout'", ProjectSelectCopyItemView.class);
    target.memberLayout = Utils.findRequiredViewAsType(source, R.id.member_layout, "field 'memberLayout'", ProjectSelectCopyItemView.class);
    target.fileLayout = Utils.findRequiredViewAsType(source, R.id.file_layout, "field 'fileLayout'", ProjectSelectCopyItemView.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", ProjectSelectCopyItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectCopySelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskBoardLayout = null;
    target.memberLayout = null;
    target.fileLayout = null;
    target.infoLayout = null;
  }
}

/*
 * Binds the five views of one member-list row to the fields of ProjectMembersActivity.ViewHolder,
 * and later clears them. ButterKnife reaches this class when the holder's constructor calls
 * ButterKnife.bind(this, view). The constructor looks up each view by id inside the row view.
 * unbind() nulls its own target reference before clearing the fields, so a second call throws
 * instead of clearing twice.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class ProjectMembersActivity$ViewHolder_ViewBinding implements Unbinder {
  private ProjectMembersActivity.ViewHolder target;

  @UiThread
  public ProjectMembersActivity$ViewHolder_ViewBinding(ProjectMembersActivity.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks the id or the view has another type.
    // The quoted field name is what that error message reports.
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.mHeadIcon, "field 'mHeadIcon'", SimpleDraweeView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", TextView.class);
    target.mJobTitle = Utils.findRequiredViewAsType(source, R.id.mJobTitle, "field 'mJobTitle'", TextView.class);
    target.mManager = Utils.findRequiredViewAsType(source, R.id.mManager, "field 'mManager'", ImageView.class);
    target.mImageMemberStatus = Utils.findRequiredViewAsType(source, R.id.img_member_status, "field 'mImageMemberStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectMembersActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadIcon = null;
    target.mUserName = null;
    target.mJobTitle = null;
    target.mManager = null;
    target.mImageMemberStatus = null;
  }
}

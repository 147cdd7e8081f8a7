/*
 * Connects the twelve view fields of ProjectMemberDetailActivity to views found by id in a source
 * view, and clears them again on unbind. The constructor looks up each id with
 * Utils.findRequiredViewAsType, which fails with the quoted field name when a view is missing or
 * of the wrong type. unbind may run only once: it drops the target reference first, then nulls
 * every field so the activity no longer holds the views.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * 项目人员详情
 */
public class ProjectMemberDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private ProjectMemberDetailActivity target;

  @UiThread public ProjectMemberDetailActivity_ViewBinding(ProjectMemberDetailActivity target, View source) {
    this.target = target;

    // Each lookup assigns straight into the activity's package-visible field, so those fields must
    // not be private.
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.mHeadIcon, "field 'mHeadIcon'", SimpleDraweeView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", TextView.class);
    target.mJobTitle = Utils.findRequiredViewAsType(source, R.id.mJobTitle, "field 'mJobTitle'", TextView.class);
    target.mRightText = Utils.findRequiredViewAsType(source, R.id.mRightText, "field 'mRightText'", TextView.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    target.mRemoveRow = Utils.findRequiredViewAsType(source, R.id.mRemoveRow, "field 'mRemoveRow'", RelativeLayout.class);
    target.mRemoveBtn = Utils.findRequiredViewAsType(source, R.id.mRemoveBtn, "field 'mRemoveBtn'", TextView.class);
    target.quit = Utils.findRequiredViewAsType(source, R.id.quit, "field 'quit'", RelativeLayout.class);
    target.quitBtn = Utils.findRequiredViewAsType(source, R.id.quitBtn, "field 'quitBtn'", TextView.class);
    target.mStatusRightText = Utils.findRequiredViewAsType(source, R.id.mStatusRightText, "field 'mStatusRightText'", TextView.class);
    target.mStatusRightArrow = Utils.findRequiredViewAsType(source, R.id.mStatusRightArrow, "field 'mStatusRightArrow'", ImageView.class);
    target.mStatusRow = Utils.findRequiredViewAsType(source, R.id.mStatusRow, "field 'mStatusRow'", RelativeLayout.class);
  }

  @Override @CallSuper public void unbind() {
    ProjectMemberDetailActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadIcon = null;
    target.mUserName = null;
    target.mJobTitle = null;
    target.mRightText = null;
    target.mRightArrow = null;
    target.mRemoveRow = null;
    target.mRemoveBtn = null;
    target.quit = null;
    target.quitBtn = null;
    target.mStatusRightText = null;
    target.mStatusRightArrow = null;
    target.mStatusRow = null;
  }
}

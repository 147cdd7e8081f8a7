/*
 * Fills eleven view fields of the comment view from source by id, and unbind nulls the same
 * eleven. Two of them, mRootView and mAtLayout, are looked up without a type, so any View is
 * accepted there. The other nine must match the class given in their lookup. Nothing here sets
 * listeners or content.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.link.LinkConsumableTextView;

/**
 * Binds the views of CommonCommentView by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class CommonCommentView_ViewBinding implements Unbinder {
  /**
   * Null after the first unbind, which makes any later unbind throw IllegalStateException.
   */
  private CommonCommentView target;

  @UiThread
  public CommonCommentView_ViewBinding(CommonCommentView target, View source) {
    this.target = target;

    // An untyped lookup, so the field takes whatever View has this id.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'mPhotoView'", SimpleDraweeView.class);
    target.mReplyIV = Utils.findRequiredViewAsType(source, R.id.imageview_reply, "field 'mReplyIV'", ImageView.class);
    target.mAtLayout = Utils.findRequiredView(source, R.id.at_layout, "field 'mAtLayout'");
    target.mAtUsersTV = Utils.findRequiredViewAsType(source, R.id.at_users, "field 'mAtUsersTV'", TextView.class);
    target.mUnreadTipIV = Utils.findRequiredViewAsType(source, R.id.unread_tip, "field 'mUnreadTipIV'", ImageView.class);
    target.mUserNameTV = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUserNameTV'", TextView.class);
    // The layout must use LinkConsumableTextView here, or a subclass of it, not a plain TextView.
    target.mCommentContentTV = Utils.findRequiredViewAsType(source, R.id.comment_content, "field 'mCommentContentTV'", LinkConsumableTextView.class);
    target.mAttachmentFrameLayout = Utils.findRequiredViewAsType(source, R.id.attachment_list, "field 'mAttachmentFrameLayout'", FrameLayout.class);
    // The layout id is spelled creatTime, and the field name differs from it.
    target.mCreateTimeTV = Utils.findRequiredViewAsType(source, R.id.creatTime, "field 'mCreateTimeTV'", TextView.class);
    // The stub itself is stored; once it is inflated, a ViewStub removes itself from the
    // hierarchy, so this field then refers to a detached view.
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.vs_reference, "field 'mViewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonCommentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mPhotoView = null;
    target.mReplyIV = null;
    target.mAtLayout = null;
    target.mAtUsersTV = null;
    target.mUnreadTipIV = null;
    target.mUserNameTV = null;
    target.mCommentContentTV = null;
    target.mAttachmentFrameLayout = null;
    target.mCreateTimeTV = null;
    target.mViewStub = null;
  }
}

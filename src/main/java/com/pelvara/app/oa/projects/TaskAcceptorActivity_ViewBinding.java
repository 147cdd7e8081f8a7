/*
 * Connects TaskAcceptorActivity's four view fields to the views of its layout and clears them
 * again. The constructor looks up each view by id and casts it, failing if a required view is
 * missing; unbind nulls the fields and may run only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class TaskAcceptorActivity_ViewBinding implements Unbinder {
  private TaskAcceptorActivity target;

  @UiThread
  public TaskAcceptorActivity_ViewBinding(TaskAcceptorActivity target, View source) {
    this.target = target;

    target.btnUpdate = Utils.findRequiredViewAsType(source, R.id.btn_update, "field 'btnUpdate'", Button.class);
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.mHeadIcon, "field 'mHeadIcon'", SimpleDraweeView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", TextView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAcceptorActivity target = this.target;
    // A second unbind finds target already null and throws, so the bindings cannot be cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpdate = null;
    target.mHeadIcon = null;
    target.mUserName = null;
    target.bottomBar = null;
  }
}

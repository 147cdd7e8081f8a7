package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of VideoSelectUserAdapter.UserViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class VideoSelectUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private VideoSelectUserAdapter.UserViewHolder target;

  @UiThread
  public VideoSelectUserAdapter$UserViewHolder_ViewBinding(VideoSelectUserAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoSelectUserAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
  }
}

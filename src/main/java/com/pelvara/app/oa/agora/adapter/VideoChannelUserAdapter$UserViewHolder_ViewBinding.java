package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of VideoChannelUserAdapter.UserViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class VideoChannelUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private VideoChannelUserAdapter.UserViewHolder target;

  @UiThread
  public VideoChannelUserAdapter$UserViewHolder_ViewBinding(VideoChannelUserAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_agora_user_name, "field 'tv_name'", TextView.class);
    target.iv_volume = Utils.findRequiredViewAsType(source, R.id.iv_volume, "field 'iv_volume'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.layout_video = Utils.findRequiredViewAsType(source, R.id.layout_screen, "field 'layout_video'", FrameLayout.class);
    target.iv_mute = Utils.findRequiredViewAsType(source, R.id.iv_video_item_mute, "field 'iv_mute'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChannelUserAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.iv_volume = null;
    target.tv_status = null;
    target.layout_video = null;
    target.iv_mute = null;
  }
}

package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of VideoChannelUserAdapter.JoinViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class VideoChannelUserAdapter$JoinViewHolder_ViewBinding implements Unbinder {
  private VideoChannelUserAdapter.JoinViewHolder target;

  @UiThread
  public VideoChannelUserAdapter$JoinViewHolder_ViewBinding(VideoChannelUserAdapter.JoinViewHolder target, View source) {
    this.target = target;

    target.iv_join = Utils.findRequiredViewAsType(source, R.id.iv_video_add, "field 'iv_join'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChannelUserAdapter.JoinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_join = null;
  }
}

package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AudioChannelUserAdapter.JoinViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AudioChannelUserAdapter$JoinViewHolder_ViewBinding implements Unbinder {
  private AudioChannelUserAdapter.JoinViewHolder target;

  @UiThread
  public AudioChannelUserAdapter$JoinViewHolder_ViewBinding(AudioChannelUserAdapter.JoinViewHolder target, View source) {
    this.target = target;

    target.iv_join = Utils.findRequiredViewAsType(source, R.id.iv_audio_user_join, "field 'iv_join'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioChannelUserAdapter.JoinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_join = null;
  }
}

/*
 * Binds an avatar, two text views and a mute icon of one participant row into its view holder,
 * searching only under the row view. No listeners are set, so unbind only nulls the four fields.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of AudioChannelUserAdapter.UserViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AudioChannelUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. Null after unbind.
   */
  private AudioChannelUserAdapter.UserViewHolder target;

  /**
   * A failed lookup throws and leaves the earlier fields set.
   */
  @UiThread
  public AudioChannelUserAdapter$UserViewHolder_ViewBinding(AudioChannelUserAdapter.UserViewHolder target, View source) {
    this.target = target;

    // Must be a Fresco SimpleDraweeView at iv_audio_user_avatar.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_audio_user_avatar, "field 'iv_avatar'", SimpleDraweeView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_audio_user_name, "field 'tv_name'", TextView.class);
    // Field tv_status is filled from the tv_audio_calling id, so the two names differ.
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_audio_calling, "field 'tv_status'", TextView.class);
    // Bound as an ImageView with no click handling here.
    target.iv_mute = Utils.findRequiredViewAsType(source, R.id.iv_audio_mute, "field 'iv_mute'", ImageView.class);
  }

  /**
   * Marks the binding cleared first. A second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioChannelUserAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_status = null;
    target.iv_mute = null;
  }
}

/*
 * Copies seven views into fields of the finish-screen activity, each looked up by id and checked
 * for type. No listeners are set, so unbind only nulls the fields.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of ChannelFinishActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChannelFinishActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A second unbind then throws.
   */
  private ChannelFinishActivity target;

  /**
   * If a lookup throws, the fields assigned before it stay set on the activity.
   */
  @UiThread
  public ChannelFinishActivity_ViewBinding(ChannelFinishActivity target, View source) {
    this.target = target;

    // Must be a Fresco SimpleDraweeView at iv_owner_avatar. The other six are TextViews.
    target.ownerAvatarView = Utils.findRequiredViewAsType(source, R.id.iv_owner_avatar, "field 'ownerAvatarView'", SimpleDraweeView.class);
    target.ownerNameView = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'ownerNameView'", TextView.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.conference_user_name, "field 'userNameView'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.conference_start_time, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.conference_end_time, "field 'endTimeView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.conference_time, "field 'timeView'", TextView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.conference_info, "field 'infoView'", TextView.class);
  }

  /**
   * Marks the binding cleared before nulling the fields, so a repeated call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChannelFinishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ownerAvatarView = null;
    target.ownerNameView = null;
    target.userNameView = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.timeView = null;
    target.infoView = null;
  }
}

/*
 * Binds nine views of one row into its view holder, searching only under the row view. It uses the
 * same ids as the confirm-user holder binding for check, avatar, name, department, remove and
 * status. It also requires toAudience, toGuest and mute, so any row layout used here must contain
 * all nine. No listeners are attached.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of AgoraManagerAdapter.UserViewHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class AgoraManagerAdapter$UserViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. Null after unbind.
   */
  private AgoraManagerAdapter.UserViewHolder target;

  /**
   * A lookup failure throws and leaves the earlier fields of the holder assigned.
   */
  @UiThread
  public AgoraManagerAdapter$UserViewHolder_ViewBinding(AgoraManagerAdapter.UserViewHolder target, View source) {
    this.target = target;

    // Must be a CheckBox at R.id.check.
    target.cb_check = Utils.findRequiredViewAsType(source, R.id.check, "field 'cb_check'", CheckBox.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    // The toAudience and toGuest controls are ImageViews with no listener set here.
    target.toAudience = Utils.findRequiredViewAsType(source, R.id.toAudience, "field 'toAudience'", ImageView.class);
    target.toGuest = Utils.findRequiredViewAsType(source, R.id.toGuest, "field 'toGuest'", ImageView.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageView.class);
    // Mute control, bound as an ImageView only.
    target.mute = Utils.findRequiredViewAsType(source, R.id.mute, "field 'mute'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

  /**
   * Clears the binding once. A second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    AgoraManagerAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all nine fields set by the constructor.
    target.cb_check = null;
    target.avatar = null;
    target.name = null;
    target.department = null;
    target.toAudience = null;
    target.toGuest = null;
    target.remove = null;
    target.mute = null;
    target.status = null;
  }
}

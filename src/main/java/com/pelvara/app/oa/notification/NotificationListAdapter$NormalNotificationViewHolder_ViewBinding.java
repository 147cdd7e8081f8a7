/*
 * Looks up the seven views of a NormalNotificationViewHolder by id and stores them in its fields,
 * then clears those fields on unbind. Each lookup uses findRequiredViewAsType, which also takes
 * the field's name for its error message if the view is missing or of the wrong type.
 */
package com.pelvara.app.oa.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class NotificationListAdapter$NormalNotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationListAdapter.NormalNotificationViewHolder target;

  @UiThread
  public NotificationListAdapter$NormalNotificationViewHolder_ViewBinding(final NotificationListAdapter.NormalNotificationViewHolder target, View source) {
    this.target = target;

    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mImgAvatar'", SimpleDraweeView.class);
    target.mTVAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTVAuthor'", TextView.class);
    target.mTVDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTVDesc'", TextView.class);
    target.mTVAtMe = Utils.findRequiredViewAsType(source, R.id.tv_at_me, "field 'mTVAtMe'", TextView.class);
    target.mTVTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTVTime'", TextView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
    target.mTVUnRead = Utils.findRequiredViewAsType(source, R.id.tv_unread, "field 'mTVUnRead'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationListAdapter.NormalNotificationViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so every later call hits the check
    // above.
    this.target = null;

    target.mImgAvatar = null;
    target.mTVAuthor = null;
    target.mTVDesc = null;
    target.mTVAtMe = null;
    target.mTVTime = null;
    target.mTVTitle = null;
    target.mTVUnRead = null;
  }
}

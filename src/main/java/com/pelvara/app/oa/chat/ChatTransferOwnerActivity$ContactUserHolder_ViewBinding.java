/*
 * Looks up ten views under the row's root view when constructed and stores them in the holder's
 * fields, then sets those same fields back to null in unbind. The constructor fills the holder;
 * unbind may run once after that, and a second call throws.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views of ChatTransferOwnerActivity.ContactUserHolder by id. Every lookup is required,
 * so a missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChatTransferOwnerActivity$ContactUserHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It turns null in unbind, which is how a repeated unbind is detected.
   */
  private ChatTransferOwnerActivity.ContactUserHolder target;

  @UiThread
  public ChatTransferOwnerActivity$ContactUserHolder_ViewBinding(ChatTransferOwnerActivity.ContactUserHolder target, View source) {
    this.target = target;

    // Each description string names the target field, so a failed lookup reports which field it
    // was filling.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'mCheckBox'", CheckBox.class);
    // Fetched as a plain View with no type cast, so any view type under this id is accepted.
    target.mUnderlineView = Utils.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photo_layout, "field 'photoLayout'", RelativeLayout.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.mStatusIcon, "field 'mStatusIcon'", ImageView.class);
    target.mJobTitleView = Utils.findRequiredViewAsType(source, R.id.mJobTitleView, "field 'mJobTitleView'", TextView.class);
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.row_layout, "field 'rowLayout'", RelativeLayout.class);
    target.mManagerView = Utils.findRequiredViewAsType(source, R.id.mManagerView, "field 'mManagerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local and cleared before the views are nulled, so the binding is marked spent
    // even though the holder object itself lives on.
    ChatTransferOwnerActivity.ContactUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields set in the constructor; adding a bound view means adding a line in
    // both places.
    target.mAvatarView = null;
    target.mDepartText = null;
    target.mCheckBox = null;
    target.mUnderlineView = null;
    target.photoLayout = null;
    target.mNameView = null;
    target.mStatusIcon = null;
    target.mJobTitleView = null;
    target.rowLayout = null;
    target.mManagerView = null;
  }
}

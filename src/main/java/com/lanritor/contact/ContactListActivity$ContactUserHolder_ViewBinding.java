/*
 * The constructor pulls ten views of a contact row of the contact list out of source and writes
 * them into the holder's fields, in the same order unbind later uses to null them; only the ids
 * and field names matter, not that order. The binding holds the holder until the one unbind it
 * allows, and a second unbind throws because target is by then null.
 */
package com.lanritor.contact;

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

/**
 * Binds the views of ContactListActivity.ContactUserHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContactListActivity$ContactUserHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind before the fields are, so the null doubles as the already-cleared flag.
   */
  private ContactListActivity.ContactUserHolder target;

  @UiThread
  public ContactListActivity$ContactUserHolder_ViewBinding(ContactListActivity.ContactUserHolder target, View source) {
    this.target = target;

    // Each quoted field name appears only in the exception message when the lookup fails.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mJobTitleView = Utils.findRequiredViewAsType(source, R.id.mJobTitleView, "field 'mJobTitleView'", TextView.class);
    target.mManagerView = Utils.findRequiredViewAsType(source, R.id.mManagerView, "field 'mManagerView'", TextView.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'photoLayout'", RelativeLayout.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'mCheckBox'", CheckBox.class);
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.rowLayout, "field 'rowLayout'", RelativeLayout.class);
    // No type is given here, so whatever View has this id is taken as the underline.
    target.mUnderlineView = Utils.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
    target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.mStatusIcon, "field 'mStatusIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity.ContactUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the holder no longer references any view of the row.
    target.mAvatarView = null;
    target.mNameView = null;
    target.mDepartText = null;
    target.mJobTitleView = null;
    target.mManagerView = null;
    target.photoLayout = null;
    target.mCheckBox = null;
    target.rowLayout = null;
    target.mUnderlineView = null;
    target.mStatusIcon = null;
  }
}

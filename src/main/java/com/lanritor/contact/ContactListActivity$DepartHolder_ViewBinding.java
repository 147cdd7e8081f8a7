/*
 * The constructor reads the eight views of one department row of the contact list from source into
 * the holder's fields and keeps the holder for unbind. A binding can be unbound once; target is
 * nulled at the start of unbind, so repeating the call throws.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the views of ContactListActivity.DepartHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContactListActivity$DepartHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder between construction and the first unbind, null afterwards.
   */
  private ContactListActivity.DepartHolder target;

  @UiThread
  public ContactListActivity$DepartHolder_ViewBinding(ContactListActivity.DepartHolder target, View source) {
    this.target = target;

    // The lookup throws, naming the field, if the id is absent from source or the view has another
    // class.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.mNumber, "field 'mNumber'", TextView.class);
    // An untyped lookup: the underline may be any View.
    target.mUnderline = Utils.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    target.indexView = Utils.findRequiredViewAsType(source, R.id.indexView, "field 'indexView'", LinearLayout.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.mCheckbox, "field 'mCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity.DepartHolder target = this.target;
    // Guards against a second unbind, which would find the fields already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's hold on the row views.
    target.mAvatarView = null;
    target.mNameView = null;
    target.mDepartText = null;
    target.mNumber = null;
    target.mUnderline = null;
    target.mRightArrow = null;
    target.indexView = null;
    target.mCheckbox = null;
  }
}

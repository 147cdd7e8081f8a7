/*
 * The constructor takes the eight views of one department row out of source and stores each in a
 * field of the holder, keeping the holder until unbind. Only one unbind per binding works: it sets
 * target to null first, and a second call then meets that null and throws.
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
 * Binds the views of ContactBookActivity.DepartHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContactBookActivity$DepartHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind.
   */
  private ContactBookActivity.DepartHolder target;

  @UiThread
  public ContactBookActivity$DepartHolder_ViewBinding(ContactBookActivity.DepartHolder target, View source) {
    this.target = target;

    // Fails with an exception naming 'mAvatarView' when source has no such id or the view is not a
    // SimpleDraweeView.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.mNumber, "field 'mNumber'", TextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.mCheckbox, "field 'mCheckbox'", CheckBox.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    // Looked up without a type, so the divider may be any View subclass.
    target.mUnderline = Utils.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
    target.indexView = Utils.findRequiredViewAsType(source, R.id.indexView, "field 'indexView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity.DepartHolder target = this.target;
    // Reached on a second unbind, because the line after it nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mNameView = null;
    target.mNumber = null;
    target.mCheckbox = null;
    target.mDepartText = null;
    target.mRightArrow = null;
    target.mUnderline = null;
    target.indexView = null;
  }
}

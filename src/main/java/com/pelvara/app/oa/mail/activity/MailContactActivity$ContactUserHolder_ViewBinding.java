package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of MailContactActivity.ContactUserHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class MailContactActivity$ContactUserHolder_ViewBinding implements Unbinder {
  private MailContactActivity.ContactUserHolder target;

  @UiThread
  public MailContactActivity$ContactUserHolder_ViewBinding(MailContactActivity.ContactUserHolder target, View source) {
    this.target = target;

    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mJobTitleView = Utils.findRequiredViewAsType(source, R.id.mJobTitleView, "field 'mJobTitleView'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'mCheckBox'", CheckBox.class);
    target.mUnderlineView = Utils.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MailContactActivity.ContactUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
    target.mJobTitleView = null;
    target.mCheckBox = null;
    target.mUnderlineView = null;
  }
}

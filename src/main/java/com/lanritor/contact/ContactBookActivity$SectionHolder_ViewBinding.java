package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views of ContactBookActivity.SectionHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ContactBookActivity$SectionHolder_ViewBinding implements Unbinder {
  private ContactBookActivity.SectionHolder target;

  @UiThread
  public ContactBookActivity$SectionHolder_ViewBinding(ContactBookActivity.SectionHolder target, View source) {
    this.target = target;

    target.rowTitle = Utils.findRequiredViewAsType(source, R.id.rowTitle, "field 'rowTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowTitle = null;
  }
}

package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of MailContactActivity.SectionHolder by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class MailContactActivity$SectionHolder_ViewBinding implements Unbinder {
  private MailContactActivity.SectionHolder target;

  @UiThread
  public MailContactActivity$SectionHolder_ViewBinding(MailContactActivity.SectionHolder target, View source) {
    this.target = target;

    target.rowTitle = Utils.findRequiredViewAsType(source, R.id.row_title, "field 'rowTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailContactActivity.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowTitle = null;
  }
}

package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of MailUpdatePassActivtiy by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class MailUpdatePassActivtiy_ViewBinding implements Unbinder {
  private MailUpdatePassActivtiy target;

  @UiThread
  public MailUpdatePassActivtiy_ViewBinding(MailUpdatePassActivtiy target, View source) {
    this.target = target;

    target.mailAddr = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'mailAddr'", EditText.class);
    target.mail_pass = Utils.findRequiredViewAsType(source, R.id.mail_pass, "field 'mail_pass'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'save'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailUpdatePassActivtiy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddr = null;
    target.mail_pass = null;
    target.save = null;
  }
}

/*
 * Connects AdvancedMailSetting's eleven fields to its layout: an address box, then a POP group and
 * an SMTP group, each with username, password, server address and port boxes plus an SSL switch.
 * No listeners are attached, so the binding holds only the target and unbind does nothing but null
 * the fields, once.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AdvancedMailSetting by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class AdvancedMailSetting_ViewBinding implements Unbinder {
  private AdvancedMailSetting target;

  @UiThread
  public AdvancedMailSetting_ViewBinding(AdvancedMailSetting target, View source) {
    this.target = target;

    // mailAddr reads R.id.mail_address, the same id MailUpdatePassActivtiy's binding uses for its
    // mailAddr.
    target.mailAddr = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'mailAddr'", EditText.class);
    target.popUserName = Utils.findRequiredViewAsType(source, R.id.mail_pop_username, "field 'popUserName'", EditText.class);
    target.mailPopPass = Utils.findRequiredViewAsType(source, R.id.mail_pop_password, "field 'mailPopPass'", EditText.class);
    target.mailPopAddr = Utils.findRequiredViewAsType(source, R.id.mail_pop_address, "field 'mailPopAddr'", EditText.class);
    // Port boxes are EditText, so whatever reads them gets text, not a number.
    target.mailPopPort = Utils.findRequiredViewAsType(source, R.id.mail_pop_port, "field 'mailPopPort'", EditText.class);
    // The two SSL toggles must be SwitchCompat views in the layout; a plain Switch is not a
    // SwitchCompat and would fail the type check.
    target.mailPopSsl = Utils.findRequiredViewAsType(source, R.id.mail_enable_pop_ssl, "field 'mailPopSsl'", SwitchCompat.class);
    target.smtpUserName = Utils.findRequiredViewAsType(source, R.id.mail_smtp_username, "field 'smtpUserName'", EditText.class);
    target.mailSmtpPass = Utils.findRequiredViewAsType(source, R.id.mail_smtp_password, "field 'mailSmtpPass'", EditText.class);
    target.mailSmtpAddr = Utils.findRequiredViewAsType(source, R.id.mail_smtp_address, "field 'mailSmtpAddr'", EditText.class);
    target.mailSmtpPort = Utils.findRequiredViewAsType(source, R.id.mail_smtp_port, "field 'mailSmtpPort'", EditText.class);
    // The SMTP switch id is spelled mail_enable_smpt_ssl and must match the layout exactly.
    target.mailSmtpSsl = Utils.findRequiredViewAsType(source, R.id.mail_enable_smpt_ssl, "field 'mailSmtpSsl'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvancedMailSetting target = this.target;
    // this.target is cleared before the fields so a second call hits the guard and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailAddr = null;
    target.popUserName = null;
    target.mailPopPass = null;
    target.mailPopAddr = null;
    target.mailPopPort = null;
    target.mailPopSsl = null;
    target.smtpUserName = null;
    target.mailSmtpPass = null;
    target.mailSmtpAddr = null;
    target.mailSmtpPort = null;
    target.mailSmtpSsl = null;
  }
}

/*
 * Attaches the edit-email screen's views to fields of an EditEmailActivity and forwards clicks
 * from five of its views to that activity's click(View) method. The constructor looks up each view
 * by id under the given source view. Utils.findRequiredView and findRequiredViewAsType throw if an
 * id is missing or the view has the wrong type. The five clickable views are also kept in fields
 * here, so unbind can detach their listeners after it clears the activity's fields. unbind works
 * once per binding.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.tencent.smtt.sdk.WebView;

public class EditEmailActivity_ViewBinding implements Unbinder {
  private EditEmailActivity target;

  /**
   * Held only so unbind can remove this view's click listener. The other four View fields below
   * serve the same purpose.
   */
  private View viewAddBcc;

  private View viewAddCc;

  private View viewAddTo;

  private View viewCcBcc;

  private View viewEditOriginal;

  @UiThread
  public EditEmailActivity_ViewBinding(final EditEmailActivity target, View source) {
    this.target = target;

    // Reused for each clickable view in turn. Each lookup is copied into its own field before the
    // next lookup overwrites it.
    View view;
    target.toView = Utils.findRequiredViewAsType(source, R.id.ll_mail_to, "field 'toView'", ContactAutoLayout.class);
    target.ccView = Utils.findRequiredViewAsType(source, R.id.ll_mail_cc, "field 'ccView'", ContactAutoLayout.class);
    target.bccView = Utils.findRequiredViewAsType(source, R.id.ll_mail_bcc, "field 'bccView'", ContactAutoLayout.class);
    target.subjectView = Utils.findRequiredViewAsType(source, R.id.et_mail_subject, "field 'subjectView'", EditText.class);
    target.addAttachView = Utils.findRequiredViewAsType(source, R.id.iv_add_attach, "field 'addAttachView'", ImageView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.et_mail_content, "field 'contentView'", EditText.class);
    target.originalView = Utils.findRequiredViewAsType(source, R.id.wv_email_original, "field 'originalView'", WebView.class);
    target.attachLayout = Utils.findRequiredViewAsType(source, R.id.ll_attachments, "field 'attachLayout'", AttachLayout.class);
    target.bottomBarView = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBarView'", BottomBarView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_bcc, "method 'click'");
    viewAddBcc = view;
    // The debouncing listener drops rapid repeat taps before doClick runs, so one tap reaches the
    // activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five views share this handler and pass themselves in, so the activity must tell them
        // apart by view id.
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_cc, "method 'click'");
    viewAddCc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_to, "method 'click'");
    viewAddTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cc_bcc, "method 'click'");
    viewCcBcc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit_original, "method 'click'");
    viewEditOriginal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditEmailActivity target = this.target;
    // The target is copied to a local and then nulled, so a second unbind finds null and throws
    // instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toView = null;
    target.ccView = null;
    target.bccView = null;
    target.subjectView = null;
    target.addAttachView = null;
    target.contentView = null;
    target.originalView = null;
    target.attachLayout = null;
    target.bottomBarView = null;

    // Each listener captures the activity, so clearing the listeners drops those references along
    // with the stored views.
    viewAddBcc.setOnClickListener(null);
    viewAddBcc = null;
    viewAddCc.setOnClickListener(null);
    viewAddCc = null;
    viewAddTo.setOnClickListener(null);
    viewAddTo = null;
    viewCcBcc.setOnClickListener(null);
    viewCcBcc = null;
    viewEditOriginal.setOnClickListener(null);
    viewEditOriginal = null;
  }
}

/*
 * Fills MailApplyActivity's domain input, error text and apply button fields from the layout and
 * routes apply-button clicks to its onClick. One lookup of btn_ok serves both the field and the
 * click listener. unbind clears the fields and the listener, and can run only once.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.LineEditText;

public class MailApplyActivity_ViewBinding implements Unbinder {
  private MailApplyActivity target;

  private View viewApply;

  @UiThread
  public MailApplyActivity_ViewBinding(final MailApplyActivity target, View source) {
    this.target = target;

    View view;
    target.domainInput = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'domainInput'", LineEditText.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'errorMsg'", TextView.class);
    // The single lookup is type-checked by castView for the field and is also kept as viewApply
    // for listener removal.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'applyButton' and method 'onClick'");
    target.applyButton = Utils.castView(view, R.id.btn_ok, "field 'applyButton'", Button.class);
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onClick has package access, which this class can reach because it is in the same
        // package. The debouncing listener drops rapid repeat taps.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MailApplyActivity target = this.target;
    // A cleared target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.domainInput = null;
    target.errorMsg = null;
    target.applyButton = null;

    viewApply.setOnClickListener(null);
    viewApply = null;
  }
}

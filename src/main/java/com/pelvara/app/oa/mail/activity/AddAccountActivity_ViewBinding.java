/*
 * Wires AddAccountActivity's annotated fields and its click method to views in the inflated
 * layout. The constructor looks up each required view by id, assigns the four fields on the
 * activity and attaches debounced click listeners, all of which forward to target.click. The three
 * clickable views are kept so unbind can detach their listeners. unbind clears the target's fields
 * and the stored views.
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

public class AddAccountActivity_ViewBinding implements Unbinder {
  private AddAccountActivity target;

  private View viewAddBtn;

  private View viewHelpBtn;

  private View viewMailPolicy;

  @UiThread
  public AddAccountActivity_ViewBinding(final AddAccountActivity target, View source) {
    this.target = target;

    View view;
    target.accoutView = Utils.findRequiredViewAsType(source, R.id.user_account, "field 'accoutView'", LineEditText.class);
    target.passView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passView'", LineEditText.class);
    // The add button is both a bound field and a click source, so it is found once, then cast for
    // the field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'click'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", Button.class);
    viewAddBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.errorView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_btn, "method 'click'");
    viewHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_policy, "method 'click'");
    viewMailPolicy = view;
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
    AddAccountActivity target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accoutView = null;
    target.passView = null;
    target.addBtn = null;
    target.errorView = null;

    viewAddBtn.setOnClickListener(null);
    viewAddBtn = null;
    viewHelpBtn.setOnClickListener(null);
    viewHelpBtn = null;
    viewMailPolicy.setOnClickListener(null);
    viewMailPolicy = null;
  }
}

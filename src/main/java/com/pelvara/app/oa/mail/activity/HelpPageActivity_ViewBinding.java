/*
 * Fills HelpPageActivity's mWebView field from the help_content view and clears it on unbind. A
 * missing or mistyped view makes the constructor throw, and a second unbind throws too.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.tencent.smtt.sdk.WebView;

public class HelpPageActivity_ViewBinding implements Unbinder {
  private HelpPageActivity target;

  @UiThread
  public HelpPageActivity_ViewBinding(HelpPageActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.help_content, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpPageActivity target = this.target;
    // Nulling the stored target makes any later unbind call throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}

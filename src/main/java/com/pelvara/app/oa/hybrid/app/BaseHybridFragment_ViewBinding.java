package com.pelvara.app.oa.hybrid.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of BaseHybridFragment by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class BaseHybridFragment_ViewBinding implements Unbinder {
  private BaseHybridFragment target;

  @UiThread
  public BaseHybridFragment_ViewBinding(BaseHybridFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mWebView'", HybridWebView.class);
    target.mErrorPageView = Utils.findRequiredView(source, R.id.error_page, "field 'mErrorPageView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseHybridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mErrorPageView = null;
  }
}

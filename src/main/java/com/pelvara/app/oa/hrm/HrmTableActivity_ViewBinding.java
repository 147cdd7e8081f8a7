/*
 * ButterKnife binder: the constructor looks up webview and time_select in the layout and assigns
 * them to the activity, failing if either is missing or has the wrong type; unbind clears them.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.tencent.smtt.sdk.WebView;

public class HrmTableActivity_ViewBinding implements Unbinder {
  private HrmTableActivity target;

  @UiThread
  public HrmTableActivity_ViewBinding(HrmTableActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.timeSelect = Utils.findRequiredViewAsType(source, R.id.time_select, "field 'timeSelect'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmTableActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.timeSelect = null;
  }
}

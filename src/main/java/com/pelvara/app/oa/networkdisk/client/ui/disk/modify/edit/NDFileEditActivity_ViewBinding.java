/*
 * Binds NDFileEditActivity's WebView and EmptyView by id and throws if either view is missing or
 * has the wrong type. unbind nulls both fields and may run only once per binding.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.tencent.smtt.sdk.WebView;

public class NDFileEditActivity_ViewBinding implements Unbinder {
    private NDFileEditActivity target;

    @UiThread
    public NDFileEditActivity_ViewBinding(NDFileEditActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NDFileEditActivity target = this.target;
        // A second unbind throws, because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are nulled, so the binding keeps no reference to
        // the activity.
        this.target = null;

        target.mWebView = null;
        target.mEmptyView = null;
    }
}

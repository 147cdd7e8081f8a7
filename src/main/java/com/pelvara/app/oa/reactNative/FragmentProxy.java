/*
 * Viewless fragment that exists only to register the hybrid handlers on a bridge supplied from
 * outside.
 */
package com.pelvara.app.oa.reactNative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.HandlerLoader;

public class FragmentProxy extends BaseHybridFragment {

    public void setBridge(WebViewJavaScriptBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setBridge must have run before the view is created; the handlers are registered on that
        // bridge, and null is returned, so the fragment shows nothing.
        bridge.registerHandler(HandlerLoader.load(this));
        return null;
    }

    @Override
    protected void loadContent() {

    }
}

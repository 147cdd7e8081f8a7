/*
 * Holds one loaded React Native module: its root view, instance manager, CodePush update manager,
 * bridge, module name and debug flag, plus active, closed and attached flags. activate and close
 * only set flags. deactivate also clears attached, removes the root view from whatever ViewGroup
 * holds it, and asks ReactNativeApplicationLoader to clear the instance manager for that view.
 * getUpdateInfo reports the update manager's current package.
 */
package com.pelvara.app.oa.reactNative;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.microsoft.codepush.react.CodePushUpdateManager;

import org.json.JSONObject;

public class ReactApplicationEntry {

    private ReactRootView rootView;

    private ReactInstanceManager reactInstanceManager;

    private CodePushUpdateManager codePushManager;

    /**
     * RN Module 桥接器
     */
    private WebViewJavaScriptBridge bridge;

    /**
     * 调试模式
     */
    private boolean debug;

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 是否处于活跃状态
     */
    private boolean active;

    /**
     * 是否已关闭
     */
    private boolean closed;

    /**
     * 是否已挂载
     */
    private boolean attached;

    public ReactApplicationEntry(ReactRootView rootView, ReactInstanceManager reactInstanceManager, CodePushUpdateManager
            codePushUpdateManager, WebViewJavaScriptBridge bridge, String module, boolean debug) {
        this.rootView = rootView;
        this.codePushManager = codePushUpdateManager;
        this.reactInstanceManager = reactInstanceManager;
        this.bridge = bridge;
        this.debug = debug;
        this.moduleName = module;
        // A new entry is inactive and not closed; attached is not set here, so it starts false.
        this.active = false;
        this.closed = false;
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
        this.attached = false;
        ViewParent viewParent = rootView.getParent();
        // The instanceof check also covers a root view with no parent, since null is not a
        // ViewGroup, so deactivating an already detached entry skips removal.
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(rootView);
        }
        ReactNativeApplicationLoader.clearReactInstanceManager(rootView);
    }

    public void close() {
        this.closed = true;
    }

    public boolean isDebug() {
        return debug;
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getModuleName() {
        return moduleName;
    }

    public WebViewJavaScriptBridge getBridge() {
        return bridge;
    }

    public JSONObject getUpdateInfo() {
        return codePushManager.getCurrentPackage();
    }
}

/*
 * Supplies the app's native modules to every ReactInstanceManager that the loader builds, next to
 * MainReactPackage. Three of the modules receive the same bridge that the entry holds, so their
 * calls and replies go through it. No JavaScript modules or view managers are added.
 */
package com.pelvara.app.oa.reactNative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.reactNative.modules.ContactModule;
import com.pelvara.app.oa.reactNative.modules.DevModule;
import com.pelvara.app.oa.reactNative.modules.MapModule;
import com.pelvara.app.oa.reactNative.modules.NetModule;
import com.pelvara.app.oa.reactNative.modules.UiModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * React Native Package
 */
public class WBGReactPackage implements ReactPackage {

    private WebViewJavaScriptBridge bridge;

    public WBGReactPackage(WebViewJavaScriptBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {

        // A new list of new module objects is built for each React application context.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new UiModule(context));
        // NetModule, DevModule and MapModule get the shared bridge; UiModule and ContactModule get
        // only the context.
        modules.add(new NetModule(context, bridge));
        modules.add(new DevModule(context, bridge));
        modules.add(new MapModule(context, bridge));
        modules.add(new ContactModule(context));

        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}

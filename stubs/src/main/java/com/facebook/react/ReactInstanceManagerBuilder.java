// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.UIImplementationProvider;

import java.util.ArrayList;
import java.util.List;

/** Collects what one app instance is made of, then builds its {@link ReactInstanceManager}. */
public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> packages = new ArrayList<>();
    private String jsBundleAssetUrl;
    private String jsBundleFile;
    private String jsMainModulePath;
    private Application application;
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState;
    private UIImplementationProvider uiImplementationProvider;
    private NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setUIImplementationProvider(UIImplementationProvider provider) {
        uiImplementationProvider = provider;
        return this;
    }

    /** The bundle is read from the app's assets under this name. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        jsBundleAssetUrl = bundleAssetName == null ? null : "assets://" + bundleAssetName;
        jsBundleFile = null;
        return this;
    }

    /** The bundle is read from this file; a path starting with "assets://" names an asset instead. */
    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        if (jsBundleFile != null && jsBundleFile.startsWith("assets://")) {
            jsBundleAssetUrl = jsBundleFile;
            this.jsBundleFile = null;
        } else {
            this.jsBundleFile = jsBundleFile;
            jsBundleAssetUrl = null;
        }
        return this;
    }

    /** Path of the main module on the development server, used with developer support. */
    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        nativeModuleCallExceptionHandler = handler;
        return this;
    }

    /**
     * Needs the application and an initial lifecycle state; without developer support it needs a bundle (file or
     * asset) as well.
     */
    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        if (!useDeveloperSupport && jsBundleAssetUrl == null && jsBundleFile == null) {
            throw new IllegalStateException("JS Bundle File or Asset URL has to be provided when dev support is disabled");
        }
        if (jsMainModulePath == null && jsBundleAssetUrl == null && jsBundleFile == null) {
            throw new IllegalStateException("Either MainModulePath or JS Bundle File needs to be provided");
        }
        if (initialLifecycleState == null) {
            throw new IllegalStateException("Initial lifecycle state was not set");
        }
        return new ReactInstanceManager(application, jsBundleFile, jsBundleAssetUrl, jsMainModulePath, packages,
                useDeveloperSupport, initialLifecycleState, nativeModuleCallExceptionHandler);
    }
}

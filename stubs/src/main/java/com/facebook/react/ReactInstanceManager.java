// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One app instance: its bundle, its packages and, once created, its context with the native modules of every
 * package. It follows the host activity's life and hands results, new intents and back presses to the modules.
 * With no JS engine nothing of the bundle runs: creating the context checks that the bundle can be read and makes
 * the native modules, and a back press goes straight to the host's own handling.
 */
public class ReactInstanceManager {

    private final Application application;
    private final String jsBundleFile;
    private final String jsBundleAssetUrl;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final DevSupportManager devSupportManager;

    private LifecycleState lifecycleState;
    private ReactApplicationContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Application application, String jsBundleFile, String jsBundleAssetUrl, String jsMainModulePath,
                         List<ReactPackage> packages, boolean useDeveloperSupport, LifecycleState initialLifecycleState,
                         NativeModuleCallExceptionHandler exceptionHandler) {
        this.application = application;
        this.jsBundleFile = jsBundleFile;
        this.jsBundleAssetUrl = jsBundleAssetUrl;
        this.jsMainModulePath = jsMainModulePath;
        this.packages = new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
        this.exceptionHandler = exceptionHandler;
        this.devSupportManager = new DevSupportManager() {
            @Override
            public void handleReloadJS() {
                // Reload only rebuilds the native modules and context; unlike React Native, no
                // JavaScript is fetched or run again.
                recreateReactContext();
            }

            @Override
            public void showDevOptionsDialog() {
                Activity activity = currentActivity;
                if (!ReactInstanceManager.this.useDeveloperSupport || activity == null || activity.isFinishing()) {
                    return;
                }
                // Unlike React Native's developer menu, this dialog offers only Reload.
                new AlertDialog.Builder(activity)
                        .setTitle("React Native: " + ReactInstanceManager.this.jsMainModulePath)
                        .setItems(new CharSequence[]{"Reload"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleReloadJS();
                            }
                        })
                        .show();
            }
        };
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    /**
     * Creates the app's context: the bundle must be readable (a file, or an asset), then each package makes its
     * native modules. Called once per instance.
     */
    public void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext) {
            throw new IllegalStateException("createReactContextInBackground should only be called when creating the "
                    + "react application for the first time");
        }
        hasStartedCreatingInitialContext = true;
        // The context is built at once on the calling thread, unlike React Native, which builds it
        // on a background thread.
        recreateReactContext();
    }

    boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    private void recreateReactContext() {
        if (!useDeveloperSupport) {
            checkBundle();
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            try {
                modules.addAll(reactPackage.createNativeModules(context));
            } catch (RuntimeException e) {
                if (exceptionHandler == null) {
                    throw e;
                }
                exceptionHandler.handleException(e);
            }
        }
        nativeModules.clear();
        nativeModules.addAll(modules);
        currentReactContext = context;
        if (currentActivity != null && lifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(currentActivity);
        }
    }

    /**
     * Only checks that the bundle can be opened; unlike React Native, which loads and runs it,
     * nothing here executes the bundle.
     */
    private void checkBundle() {
        if (jsBundleFile != null) {
            if (!new File(jsBundleFile).isFile()) {
                throw new IllegalStateException("Could not load JS bundle file " + jsBundleFile);
            }
        } else if (jsBundleAssetUrl != null) {
            String asset = jsBundleAssetUrl.substring("assets://".length());
            try {
                application.getAssets().open(asset).close();
            } catch (IOException e) {
                throw new IllegalStateException("Could not load JS bundle asset " + asset, e);
            }
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (activity != currentActivity) {
            throw new IllegalStateException("Pausing an activity that is not the current activity, this is incorrect!");
        }
        // Unlike React Native, the current context is not told of the pause; its activity stays
        // set until destroy.
        defaultBackButtonImpl = null;
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_CREATE;
            currentActivity = null;
            if (currentReactContext != null) {
                currentReactContext.onHostDestroy();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (currentReactContext != null && currentActivity != null) {
            currentReactContext.onNewIntent(currentActivity, intent);
        }
    }

    /** No JS runs to take the press, so the host's own back handling runs. */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        devSupportManager.showDevOptionsDialog();
    }

    void attachRootView(ReactRootView rootView) {
        if (!attachedRootViews.contains(rootView)) {
            attachedRootViews.add(rootView);
        }
    }

    void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }
}

/*
 * Builds a React Native runtime for a named module of the signed-in user and packs it into a
 * ReactApplicationEntry. getInstance hands out one lazily created shared loader, and load goes
 * straight to createEntry. createEntry needs a non-empty user id and makes a root view over a
 * MutableContextWrapper so its context can be swapped later. It also makes an update manager
 * rooted under getBundleDir and one bridge that is shared by the entry and the package's native
 * modules. buildInstanceManager picks the bundle source from the debug flag, and the entry is
 * activated once background context creation has been started.
 */
package com.pelvara.app.oa.reactNative;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.pelvara.app.oa.core.util.CrashHandler;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.microsoft.codepush.react.CodePushUpdateManager;
import com.microsoft.codepush.react.RNModule;
import com.microsoft.codepush.react.ReactNativeSyncManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * React Native ApplicationLoader 加载器
 */
public final class ReactNativeApplicationLoader {
    private final static String logTag = "WBG-ReactNative-" + ReactNativeApplicationLoader.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value sees a fully constructed loader.
     */
    private static volatile ReactNativeApplicationLoader instance;

    private Map<String, ReactApplicationEntry> entriesByName = new HashMap<>();
    private Map<String, ReactApplicationEntry> loadedEntries = new HashMap<>();

    /**
     * Looked up by reflection on the first call and then reused; while the lookup keeps failing it
     * stays null and is tried again on the next call.
     */
    private static Field reactInstanceManagerField;

    public ReactNativeApplicationLoader() {

    }

    /**
     * 获取 ReactNativeApplicationLoader 实例对象
     */
    public static ReactNativeApplicationLoader getInstance() {

        if (instance == null) {

            synchronized (ReactNativeApplicationLoader.class) {

                // The second check under the lock stops two threads that both saw null from each
                // building a loader.
                if (instance == null) {
                    instance = new ReactNativeApplicationLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 重置 ApplicationLoader
     */
    public void reset() {


    }

    /**
     * 初始化模块
     */
    public void initModules(Context context, List<RNModule> modules) {

    }

    /**
     * Each call builds a new entry with nothing cached. The result is null when no user is signed
     * in, or when release mode finds no bundle path.
     */
    public ReactApplicationEntry load(Context context, String moduleName, boolean debug) {
        return createEntry(context, moduleName, debug);
    }

    public static String getBundleDir(String userId) {
        // For user id "u1" this gives "<filesDir>/rn/u1/". The trailing slash lets createEntry
        // append the module name directly, giving "<filesDir>/rn/u1/<moduleName>".
        return App.application.getFilesDir().getAbsolutePath() + "/rn/" + userId + "/";
    }

    /**
     * 预加载相应的模块
     */
    void preload(Context context, String moduleName, boolean debug) {

    }

    /**
     * 清除 ReactRootView 持有的 ReactInstanceManager 引用
     */
    static void clearReactInstanceManager(ReactRootView v) {
        if (reactInstanceManagerField == null) {
            // The private field is found by its name "mReactInstanceManager"; setting it to null
            // below drops the root view's reference to its manager.
            reactInstanceManagerField = ReflectUtil.findDeclaredField(ReactRootView.class, "mReactInstanceManager");

            if (reactInstanceManagerField != null) {
                reactInstanceManagerField.setAccessible(true);
            }
        }

        ReflectUtil.setFiled(reactInstanceManagerField, v, null);
    }

    private ReactApplicationEntry createEntry(Context context, String moduleName, boolean debug) {

        // The user id is read here and read again in buildInstanceManager to find the release
        // bundle path.
        final String userId = Account.getInstance().getUserId();

        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // 创建ReactRootView
        ReactRootView rootView = new ReactRootView(new MutableContextWrapper(context));

        // 创建CodePush Manager
        CodePushUpdateManager updateManager = new CodePushUpdateManager(getBundleDir(userId) + moduleName);

        // This one bridge object goes into WBGReactPackage's native modules and into the entry, so
        // native calls from JS and the delegate's FragmentProxy share it. Its replies go through
        // ReactNativeCallbackFactory.
        WebViewJavaScriptBridge bridge = new WebViewJavaScriptBridge(new WBGReactNativeWebView(), new ReactNativeCallbackFactory());

        // 创建ReactInstanceManager
        ReactInstanceManager instanceManager = buildInstanceManager(moduleName, debug, bridge);

        // Only reached when release mode has no bundle path; the root view, update manager and
        // bridge built above are then dropped.
        if (instanceManager == null) {
            return null;
        }

        ReactApplicationEntry entry = new ReactApplicationEntry(rootView, instanceManager, updateManager, bridge, moduleName, debug);

        // Failures while starting the React context are only logged, so the entry is still
        // activated and returned.
        try {
            instanceManager.createReactContextInBackground();
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
        // entry 主动激活
        entry.activate();

        return entry;
    }

    private ReactInstanceManager buildInstanceManager(String moduleName, boolean debug, WebViewJavaScriptBridge bridge) {
        // The manager starts in BEFORE_CREATE; host resume, pause and destroy come later from
        // WBGReactActivityDelegate. Exceptions thrown in native modules go to the app's
        // CrashHandler on the current thread.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(App.application)
                .setJSMainModulePath("index.android")
                .setUseDeveloperSupport(debug)
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        // 将异常上抛主程序统一处理
                        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
                    }
                })
                .setUIImplementationProvider(new UIImplementationProvider())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        builder.addPackage(new MainReactPackage());
        builder.addPackage(new WBGReactPackage(bridge));

        // Debug mode uses the packaged asset name and skips the sync manager, so this branch never
        // returns null.
        if (debug) {
            builder.setBundleAssetName("index.android.bundle");
            return builder.build();
        }

        // 读取bundle文件路径
        String bundleAssetName = ReactNativeSyncManager.getInstance().getBundlePath(Account.getInstance().getUserId(), moduleName);

        // In release mode an empty or null path from ReactNativeSyncManager yields no manager, and
        // createEntry then returns null.
        if (TextUtils.isEmpty(bundleAssetName)) {
            return null;
        }

        builder.setJSBundleFile(bundleAssetName);

        return builder.build();
    }
}

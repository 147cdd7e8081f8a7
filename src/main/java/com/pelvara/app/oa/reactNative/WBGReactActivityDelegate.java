/*
 * Runs the React Native side of a host FragmentActivity that shows one ReactApplicationEntry. The
 * activity forwards its lifecycle, key, back, intent, activity-result and permission events, and
 * each is passed to the entry's ReactInstanceManager when an entry exists. startReactApp adds an
 * invisible FragmentProxy sharing the entry's bridge and asks ReactNativeSyncManager to check the
 * module in release mode. It then calls loadApp, which moves the entry's root view onto this
 * activity. As the sync manager's callback, the delegate also shows a dialog that finishes the
 * activity, or closes the entry after an update.
 */
package com.pelvara.app.oa.reactNative;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.microsoft.codepush.react.RNModule;
import com.microsoft.codepush.react.ReactNativeSyncManager;

import org.json.JSONObject;

/**
 * Android React Native 宿主Activity 委派接口
 */
public class WBGReactActivityDelegate implements ReactNativeSyncManager.DownloadModuleCallback {

    private final static String TAG = "WBG-ReactNative-" + WBGReactActivityDelegate.class.getSimpleName();
    /**
     * Passed to startActivityForResult for the overlay settings screen; onActivityResult matches
     * it to resume loading.
     */
    private final int overlayRequestCode = 1111;
    private final FragmentActivity activity;
    private final ReactApplicationEntry entry;
    private final Bundle launchOptions;
    @Nullable
    private ReactRootView rootView;
    @Nullable
    private DoubleTapReloadRecognizer doubleTapRecognizer;
    @Nullable
    private PermissionListener permissionListener;
    @Nullable
    private Callback permissionCallback;

    private MaterialDialog dialog;
    private FragmentProxy fragmentProxy;
    /**
     * Update info taken from the entry; it is used only to build an RNModule when the module check
     * delivers none.
     */
    private JSONObject initialProps;

    public WBGReactActivityDelegate(FragmentActivity activity, ReactApplicationEntry entry, Bundle launchOptions) {
        this.activity = activity;
        this.entry = entry;
        this.launchOptions = launchOptions;
        this.fragmentProxy = new FragmentProxy();
        // The loader gives no entry when no user is signed in or no bundle is installed; every
        // method below then leaves the activity to itself.
        if (entry != null) {
            this.fragmentProxy.setBridge(entry.getBridge());
            this.initialProps = entry.getUpdateInfo();
        }
    }

    @Override
    public void onModuleReceived(RNModule rnModule, String code, String message) {

        if (rnModule == null) {
            rnModule = new RNModule(initialProps);
        }

        // The dialog appears when the module reports it is not normal, or when the code string is
        // exactly "70002".
        if (!rnModule.isNormal() || TextUtils.equals(code, "70002")) {
            showModuleDisabledDialog(rnModule.isBlock());
        }
    }

    @Override
    public void onModuleUpdated(boolean result, String msg) {

        // After a successful update the current entry is closed, and preload is called with the
        // same module name and debug flag.
        if (result && entry != null) {
            entry.close();
            ReactNativeApplicationLoader.getInstance().preload(activity, entry.getModuleName(), entry.isDebug());
        }
    }

    public void showModuleDisabledDialog(boolean isBlock) {
        // The dialog is built once and reused, with its text reset on each call. It cannot be
        // cancelled, so its only button, which finishes the activity, is the way out.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(activity)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveText("确定")
                    .title("提示")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            activity.finish();
                        }
                    }).build();
        }

        dialog.setContent(isBlock ? "模块已停用" : "模块已删除");

        try {
            // The dialog is shown only while the activity is not finishing; exceptions from show
            // are swallowed.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }

    }

    protected void startReactApp() {

        if (entry == null) {
            return;
        }

        boolean needsOverlayPermission = false;
        // In debug mode on API 23 and above without overlay permission, the settings screen is
        // opened and loading is deferred. onActivityResult then calls loadApp once the permission
        // has been granted.
        if (entry.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            // 调试模式下需要悬浮窗权限
            Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            FLog.i("React", "Overlay permissions needs to be granted in order for react native apps to setRunning in dev mode");
            Toast.makeText(getContext(), "Overlay permissions needs to be granted in order for react native apps to setRunning in dev mode", Toast.LENGTH_LONG).show();
            ((Activity) getContext()).startActivityForResult(serviceIntent, overlayRequestCode);
            needsOverlayPermission = true;
        }

        // Created here because onKeyUp asserts it is non-null in debug mode. onKeyUp therefore
        // needs startReactApp to have run first.
        doubleTapRecognizer = new DoubleTapReloadRecognizer();
        // check Module Configurations
        if (!entry.isDebug()) {
            // Release builds only. The delegate passes itself as the callback, so the results come
            // back through onModuleReceived and onModuleUpdated.
            ReactNativeSyncManager.getInstance().checkModule(activity, Account.getInstance().getOrganizationId(), Account.getInstance().getUserId(), entry.getModuleName(), "4.3.2", this);
        }

        // The proxy is added under the tag "invisible"; commit schedules the transaction rather
        // than running it at once.
        activity.getSupportFragmentManager().beginTransaction().add(fragmentProxy, "invisible").commit();

        if (!needsOverlayPermission) {
            loadApp();
        }
    }

    protected void onPause() {

        // Pausing unmounts the app, deactivates the entry and forgets the root view. The view
        // itself stays with the entry, which loadApp reads it from.
        if (rootView != null) {
            try {
                rootView.unmountReactApplication();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            if (this.entry != null) {
                this.entry.deactivate();
            }
            // 释放 rootView 引用
            this.rootView = null;
        }

        if (this.entry != null) {
            // Runs even when no root view was attached.
            this.entry.getReactInstanceManager().onHostPause(this.getActivity());
        }
    }

    protected void onResume() {
        if (this.entry != null) {
            // The cast requires the host activity to implement DefaultHardwareBackBtnHandler.
            this.entry.getReactInstanceManager().onHostResume(this.getActivity(), (DefaultHardwareBackBtnHandler) this.getActivity());
        }

        // The stored permission result is delivered here, once the activity is back in front,
        // at most once, then dropped.
        if (this.permissionCallback != null) {
            this.permissionCallback.invoke();
            this.permissionCallback = null;
        }
    }

    public void onDestroy() {
        if (this.entry != null) {
            this.entry.getReactInstanceManager().onHostDestroy(this.getActivity());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.entry != null) {
            this.entry.getReactInstanceManager().onActivityResult(this.getActivity(), requestCode, resultCode, data);
            // The result is always forwarded first. The app is loaded only when this is the
            // overlay request and the permission is now granted; otherwise it stays unloaded.
            if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.getContext())) {
                this.loadApp();
                Toast.makeText(this.getContext(), "Overlay permissions have been granted.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean onKeyUp(int keyCode) {
        if (this.entry != null && this.entry.isDebug()) {
            // Only in debug mode with an entry: key code 82 opens the dev options dialog, and a
            // recognised double tap of R reloads the JS.
            if (keyCode == 82) {
                this.entry.getReactInstanceManager().showDevOptionsDialog();

                return true;
            }

            if (Assertions.assertNotNull(this.doubleTapRecognizer).didDoubleTapR(keyCode, this.getActivity().getCurrentFocus())) {
                this.entry.getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }

        return false;
    }

    public boolean onBackPressed() {
        if (this.entry != null) {
            // With an entry, back is always reported as handled and left to React Native.
            this.entry.getReactInstanceManager().onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    public boolean onNewIntent(Intent intent) {
        if (this.entry != null) {
            this.entry.getReactInstanceManager().onNewIntent(intent);
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        this.permissionListener = listener;
        this.getActivity().requestPermissions(permissions, requestCode);
    }

    public void handlePermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The listener is not called yet; onResume runs this callback. The listener is cleared
        // only if it returns true.
        this.permissionCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (WBGReactActivityDelegate.this.permissionListener != null && WBGReactActivityDelegate.this.permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    WBGReactActivityDelegate.this.permissionListener = null;
                }

            }
        };
    }

    private Context getContext() {
        // Throws if the activity is null; getActivity relies on this and casts the result.
        return Assertions.assertNotNull(this.activity);
    }

    private Activity getActivity() {
        return (Activity) this.getContext();
    }

    private void loadApp() {
        // A running app only causes a log line; execution continues and starts the application
        // again on the same root view.
        if (this.rootView != null) {
            Log.e(TAG, "Cannot loadApp while app is already running.");
        }

        // 如果判断到rootView不为空，则使用之前的rootView
        ReactRootView rootView = this.entry.getRootView();

        if (rootView != null) {
            Context context = rootView.getContext();

            // 将 rootView 的 context 切换为当前 Activity
            if (context instanceof MutableContextWrapper) {
                ((MutableContextWrapper) context).setBaseContext(this.activity);
            }

            this.rootView = rootView;
            // A failed start is only logged; setContentView still places the root view in the
            // activity.
            try {
                this.rootView.startReactApplication(entry.getReactInstanceManager(), this.entry.getModuleName(), this.launchOptions);
            } catch (Exception e) {
                PelvaraLog.error(TAG, e.getMessage());
            }
            this.getActivity().setContentView(this.rootView);
        }
    }
}

/*
 * Checks a server for React Native module updates and installs them into per-folder directories
 * under the app's files dir. checkUpdate posts all local module info synchronously on a background
 * thread and applies every returned module. checkModule posts one module asynchronously and
 * reports to a two-step callback. Both go through updateModule, which compares server hashes with
 * the current and pending packages of an update manager, then refreshes metadata, installs the
 * pending package or downloads a new one. Both checks share one in-flight flag, so only one
 * request runs at a time.
 */
package com.microsoft.codepush.react;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.reflect.TypeToken;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONObject;

public class ReactNativeSyncManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile ReactNativeSyncManager instance;
    private String appVersion;
    /**
     * Shared by checkUpdate and checkModule; whichever is called while it is set returns at once
     * without invoking its callback.
     */
    private AtomicBoolean requestInFlight = new AtomicBoolean(false);

    public static ReactNativeSyncManager getInstance() {
        if (instance == null) {
            synchronized (ReactNativeSyncManager.class) {
                if (instance == null) {
                    instance = new ReactNativeSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fails with an unchecked exception if the app's own package info cannot be read.
     */
    public ReactNativeSyncManager() {
        if (appVersion == null) {
            try {
                appVersion = App.application.getPackageManager().getPackageInfo(App.application.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new CodePushUnknownException("Unable to get package info for " + App.application.getPackageName(), e);
            }
        }
    }

    /**
     * Example: tenantId "t1" gives "<filesDir>/rn/t1/"; the trailing slash lets callers append a
     * module name directly.
     */
    public static String getBundleDir(String tenantId) {
        return App.application.getFilesDir().getAbsolutePath() + "/rn/" + tenantId + "/";
    }

    /**
     * Prefers the installed package's bundle for the module; if none exists it falls back to the
     * bundled asset, and it returns null when neither is present.
     */
    public String getBundlePath(String folder, String moduleName) {
        String bundle = "index.jsbundle";
        String path = null;
        CodePushUpdateManager updateManager = new CodePushUpdateManager(getBundleDir(folder) + moduleName);
        String assetSourceFile = "assets://" + bundle;
        try {
            path = updateManager.getCurrentPackageBundlePath(bundle);
            if (path == null) {
                if (hasAsset(bundle)) {
                    path = assetSourceFile;
                }
            }
        } catch (NumberFormatException e) {
            // Parse errors from the package metadata are rethrown as the library's unchecked
            // exception.
            throw new CodePushUnknownException("Error in reading binary modified date from package metadata", e);
        }

        return path;
    }

    /**
     * Delivers the applied module list on the UI thread, or null when the response is missing,
     * unsuccessful or lacks updates.
     */
    public void checkUpdate(final String env, final String tenantId, final String folder, final Callback<List<RNModule>> callback) {
        if (!requestInFlight.compareAndSet(false, true)) {
            return;
        }

        Task.callInBackground(new Callable<List<RNModule>>() {
            @Override
            public List<RNModule> call() throws Exception {
                JSONObject json = new JSONObject();
                JsonHelp.putObject(json, "systemType", "android");
                JsonHelp.putObject(json, "clientVersion", env);
                JsonHelp.putObject(json, "tenantId", tenantId);
                JsonHelp.putObject(json, "softwareType", "gct");
                Response response;
                try {
                    JsonHelp.putObject(json, "modules", CodePushUtils.getModulesInfo(getBundleDir(folder)));

                    response = PelvaraRestClient.postSync(null, "weadmin/rn/check", null, json.toString());
                } finally {
                    // Released right after the POST, before parsing and installing, so a new check
                    // can start while modules are still being written.
                    requestInFlight.set(false);
                }
                if (response == null || !response.isSuccessful()) {
                    if (response != null) {
                        // Closed only on failure; on success, reading the body as a string
                        // consumes and closes it.
                        response.close();
                    }
                    return null;
                }
                WbgResponse<RNUpdate> wbgResponse = (WbgResponse<RNUpdate>) Convert.fromJson(response.body().string(), new TypeToken<WbgResponse<RNUpdate>>() {
                }.getType());
                if (wbgResponse == null || wbgResponse.data == null || wbgResponse.data.updates == null) {
                    return null;
                }
                // The result of updateModule is ignored, so the returned list includes modules
                // whose download failed or that needed no change.
                for (RNModule module : wbgResponse.data.updates) {
                    updateModule(folder, module);
                }
                return wbgResponse.data.updates;
            }
        }).continueWith(new Continuation<List<RNModule>, Void>() {
            @Override
            public Void then(Task<List<RNModule>> task) {
                if (callback != null) {
                    callback.onResult(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only the module's locally stored version, if any, is sent; without it the request carries
     * just the name.
     */
    public void checkModule(Context context, final String tenantId, final String folder, final String module, final String systemVersion, final DownloadModuleCallback callback) {
        if (!requestInFlight.compareAndSet(false, true)) {
            return;
        }

        String version = CodePushUtils.getModuleVersion(getBundleDir(folder), module);
        JSONObject params = new JSONObject();
        JSONObject moduleJson = new JSONObject();
        JsonHelp.putObject(moduleJson, "name", module);
        if (!TextUtils.isEmpty(version)) {
            JsonHelp.putObject(moduleJson, "version", version);
        }
        JsonHelp.putObject(params, "tenantId", tenantId);
        JsonHelp.putObject(params, "systemType", "android");
        JsonHelp.putObject(params, "clientVersion", systemVersion);
        JsonHelp.putObject(params, "softwareType", "gct");
        JsonHelp.putObject(params, "module", moduleJson);
        PelvaraRestClient.postRequest("weadmin/rn/checkmodule").setTag(context).setJsonBody(params.toString()).enqueue(new WbgResponseCallback<WbgResponse<RNModule>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The flag is released only in onFinish; the success and error handlers leave it
                // set.
                requestInFlight.set(false);
            }

            @Override
            public void onSuccess(WbgResponse<RNModule> response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                if (callback != null) {
                    callback.onModuleReceived(null, errorCode, errorMessage);
                }
            }

            // A null response is dropped silently. Otherwise the module is reported first, then
            // applied on a background thread, and the outcome is sent on the UI thread.
            void handleResponse(final WbgResponse<RNModule> response) {
                if (response == null) {
                    return;
                }
                if (callback != null) {
                    // The server status and message are passed in the error fields even on
                    // success.
                    callback.onModuleReceived(response.data, response.status, response.message);
                }
                Task.callInBackground(new Callable<Boolean>() {
                    public Boolean updateModuleTask() {
                        return updateModule(folder, response.data);
                    }

                    @Override
                    public Boolean call() throws Exception {
                        return updateModuleTask();
                    }
                }).continueWith(new Continuation<Boolean, Void>() {
                    public Void onResult(Task<Boolean> task) {
                        if (callback != null) {
                            // Reports true only when updateModule installed something; a null
                            // result from a failed task also counts as false.
                            callback.onModuleUpdated(Boolean.TRUE.equals(task.getResult()), "");
                        }
                        return null;
                    }

                    @Override
                    public Void then(Task<Boolean> task) throws Exception {
                        return onResult(task);
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * The first argument is used as the folder passed to getBundleDir. Order matters: a current
     * package matching getMd5 only has its metadata refreshed and returns false, a matching
     * pending package is installed, and otherwise a fresh download is installed. Example: a
     * current hash "abc" and a module with no md5 but version "abc" take the first branch.
     */
    boolean updateModule(String tenantId, RNModule module) {
        if (module == null) {
            return false;
        }
        String bundleDir = getBundleDir(tenantId);
        String moduleDir = bundleDir + module.name;
        // Rejects names that resolve outside the bundle directory, such as one containing "..",
        // before any file is touched.
        if (!isInsideDir(bundleDir, moduleDir)) {
            PelvaraLog.error(ReactNativeSyncManager.class, "Invalid module name: " + module.name);
            return false;
        }
        CodePushUpdateManager manager = new CodePushUpdateManager(moduleDir);
        String currentVersion = manager.getCurrentPackageHash();
        String pendingVersion = manager.getPendingPackageHash();

        // if version not change
        if (!TextUtils.isEmpty(currentVersion) && TextUtils.equals(currentVersion, module.getMd5())) {
            // The stored package JSON is merged in place, keeping its name while picking up new
            // status, url, icon and so on.
            manager.savePackage(currentVersion, module.updateJsonObject(manager.getPackage(currentVersion)));
            return false;
        }

        if (!TextUtils.isEmpty(pendingVersion) && TextUtils.equals(pendingVersion, module.getMd5())) {
            manager.installPendingPackage();
            return true;
        }

        try {
            manager.downloadPackage(module, "index.jsbundle", null);
        } catch (IOException e) {
            PelvaraLog.error(ReactNativeSyncManager.class, e.getMessage());
            return false;
        }
        manager.installPackage(module);
        return true;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved. The target must lie strictly
     * below the base, so an empty module name, which resolves to the base itself, is rejected.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens and immediately closes the asset just to test that it exists.
     */
    boolean hasAsset(String path) {
        try {
            App.application.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * onModuleReceived fires first with the server's reply, or with a null module on error.
     * onModuleUpdated follows only after a non-null successful response, with an empty message.
     */
    public interface DownloadModuleCallback {
        void onModuleReceived(RNModule module, String errorCode, String errorMessage);

        void onModuleUpdated(boolean result, String msg);
    }
}

/*
 * Fetches the server configuration and drives the app's full-APK upgrade. requestConfig posts the
 * app's config parameters and passes each section of the reply to whichever optional callbacks
 * were registered through the chained setters. The version section is compared with the installed
 * version code to choose between shouldUpdate and noNeedUpdate. The downloaded APK lives at one
 * fixed path shared with the patch and install code: isUpdateFileValid checks it against stored
 * and server MD5s, and launchInstaller hands it to the system installer. startUpgradeService
 * always starts UpgradeService, and it also binds to the service only after setUpdateCallback has
 * set the bound flag.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.upgrade.callback.IDeviceCallback;
import com.pelvara.app.oa.upgrade.callback.IFreeUserTipCallback;
import com.pelvara.app.oa.upgrade.callback.IMqttCallback;
import com.pelvara.app.oa.upgrade.callback.INetErrorCallback;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.callback.IVersionCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;

import java.io.File;

public class ConfigController {

    /**
     * Computed once when the class is first loaded, so App.application must already be set by
     * then; every APK and patch path in the upgrade package is built from this directory.
     */
    public static String apkDirectory = App.application.getExternalFilesDir(null) + "/";
    public static String apkFileName = "haizhiweibangong.apk";
    public static String patchFileName = "patch";

    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * True between setUpdateCallback and unbindUpgradeService; it decides whether
     * startUpgradeService also binds to the service.
     */
    private boolean bound = false;

    private IVersionCallback versionCallback;
    private IDeviceCallback deviceCallback;
    private IMqttCallback mqttCallback;
    private IFreeUserTipCallback freeUserTipCallback;
    private INetErrorCallback netErrorCallback;

    private ConfigController(Context context) {
        this.context = context;
    }

    public static ConfigController create(Context context) {
        ConfigController controller = new ConfigController(context);
        return controller;
    }

    public ConfigController setVersionCallback(IVersionCallback versionCallback) {
        this.versionCallback = versionCallback;
        return this;
    }

    public ConfigController setDeviceCallback(IDeviceCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
        return this;
    }

    public ConfigController setMqttCallback(IMqttCallback mqttCallback) {
        this.mqttCallback = mqttCallback;
        return this;
    }

    public ConfigController setFreeUserTipCallback(IFreeUserTipCallback freeUserTipCallback) {
        this.freeUserTipCallback = freeUserTipCallback;
        return this;
    }

    public ConfigController setNetErrorCallback(INetErrorCallback netErrorCallback) {
        this.netErrorCallback = netErrorCallback;
        return this;
    }

    public void requestConfig() {
        // The body is the JSON form of the application's config parameter map; the callbacks
        // consulted are whichever are set when the response arrives, so setters must be called
        // before the reply comes back.
        PelvaraRestClient.postRequest("config")
                .setJsonBody(JSONUtils.mapToJSON(WbgApplicationLike.getInstance().getConfigParams()).toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ServerConfig>>() {

                    @Override
                    public void onSuccess(WbgResponse<ServerConfig> response) {
                        super.onSuccess(response);

                        // A reply without data is only logged; no callback is told, not even the
                        // network-error one.
                        if (response.data == null) {
                            PelvaraLog.error(tag, "config is null!");
                            return;
                        }

                        ServerConfig serverConfig = response.data;
                        // The new version code is stored only when a version callback is
                        // registered. Example: server 120 and installed 118 gives shouldUpdate;
                        // server 118 and installed 118 gives noNeedUpdate, since an equal code
                        // does not count as newer.
                        if (null != serverConfig.version && null != versionCallback) {
                            SimplePrefences.putPreference("com_pelvara_oa_upgrade_data_new_version",
                                    String.valueOf(serverConfig.version.getVersionCode()));
                            if (serverConfig.version.getVersionCode() > getInstalledVersionCode()) {
                                versionCallback.shouldUpdate(serverConfig.version);
                            } else {
                                versionCallback.noNeedUpdate();
                            }
                        }

                        if (null != serverConfig.device && null != deviceCallback) {
                            deviceCallback.device(serverConfig.device);
                        }

                        //更新MQTT服务器信息
                        if (null != serverConfig.mqtt && null != mqttCallback) {
                            mqttCallback.mqtt(serverConfig.mqtt);
                        }

                        //更新体验用户提示
                        if (null != serverConfig.free &&
                                null != freeUserTipCallback) {
                            freeUserTipCallback.freeUserTip(serverConfig.free);
                        }

                    }

                    @Override
                    public void onError(String errorCode, String desc) {
                        super.onError(errorCode, desc);
                        PelvaraLog.error(tag, "ERROR request config");
                        if (null != netErrorCallback) {
                            netErrorCallback.onNetError(errorCode, desc);
                        }
                    }
                });
    }

    /**
     * The file counts as valid when it exists, the server version code matches the one recorded in
     * UpgradePref, and its MD5 equals either the server's apkMD5 or the MD5 saved earlier; a
     * version mismatch rejects even a byte-identical file.
     */
    public boolean isUpdateFileValid(ServerConfig.Version version) {
        File file = getApkFile();
        String fileMD5 = FileUtils.getFileMd5(file);
        String savedMD5 = UpgradePref.getApkMd5();

        PelvaraLog.debug("upgrade " + tag, "md5: file MD5 = %s", fileMD5);
        PelvaraLog.debug("upgrade " + tag, "md5:saved MD5 = %s", savedMD5);
        PelvaraLog.debug("upgrade " + tag, "md5:  net MD5 = %s", version.apkMD5);

        return file != null &&
                file.exists() &&
                version.getVersionCode() == UpgradePref.getVersionCode() &&
                (TextUtils.equals(fileMD5, version.apkMD5) || TextUtils.equals(fileMD5, savedMD5));
    }

    /**
     * Returns false when the given file is missing or when starting the installer throws, and
     * UpgradeManager uses that to tell the user to download again. The intent itself is built from
     * the fixed APK path and started from the application context.
     */
    public boolean launchInstaller(Context context, File apk) {
        if (null != apk && !apk.exists()) {
            PelvaraLog.error(tag, "apk file does NOT exist");
            return false;
        }

        try {

            Intent installIntent = createInstallIntent(context);
            WbgApplicationLike.getApplicationContext().startActivity(installIntent);

            return true;
        } catch (Exception e) {
            PelvaraLog.error(tag, "invalid apk file", e);
            return false;
        }
    }

    public static Intent createInstallIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from a non-activity context; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File apkFile = new File(ConfigController.apkDirectory, ConfigController.apkFileName);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        return intent;
    }

    public File getApkFile() {
        return new File(apkDirectory, apkFileName);
    }

    /**
     * Returns 0 when the package info can't be found, so any positive server version code then
     * counts as newer.
     */
    private int getInstalledVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PelvaraLog.error(tag, "installed package info not found", e);
            return 0;
        }
    }

    private UpgradeServiceConnection serviceConnection;

    private IUpdateCallback updateCallback;

    /**
     * The service is started on every call; binding happens only while bound is true, and an
     * existing connection is reused with the latest update callback swapped in instead of creating
     * a second one.
     */
    public void startUpgradeService(UpgradeInfo info) {
        UpgradeService.startUpgrade(context, info);
        if (bound) {
            Intent intent = new Intent(context, UpgradeService.class);
            intent.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", info);
            if (null == serviceConnection) {
                serviceConnection = new UpgradeServiceConnection(updateCallback);
            } else {
                serviceConnection.setCallback(updateCallback);
            }

            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void setUpdateCallback(IUpdateCallback updateCallback) {
        bound = true;
        this.updateCallback = updateCallback;
    }

    /**
     * bound is cleared even when no connection existed, so a later startUpgradeService will not
     * bind again until setUpdateCallback is called.
     */
    public void unbindUpgradeService() {
        if (bound && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }

        bound = false;
    }
}

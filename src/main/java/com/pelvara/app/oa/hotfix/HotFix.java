/*
 * Checks a server for a newer hotfix patch, downloads it, hands it to Tinker to install, and posts
 * download outcomes to a statistics endpoint. checkForPatch sends an asynchronous GET keyed by the
 * configured channelCode. When the server version is above the one saved in the "patch"
 * preferences, it downloads the file to files/GCT/Patch/patch-50.apk. On a successful download it
 * saves the new version and then passes that same path to TinkerInstaller. reportStatus is shared
 * with the listener and reporter classes, which report install results through it.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Build;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class HotFix {

    /**
     * Read by HotFixUtils.killProcessIfNeeded, which kills the process only when both this and
     * HotFixUtils.needKill are true.
     */
    public static boolean patchLoaded;

    public static void checkForPatch() {
        // The value is cast straight from the config map; if the key is absent, string
        // concatenation puts the text "null" at the end of the URL.
        String channelCode = (String) WbgApplicationLike.getInstance().getConfigParams().get("channelCode");
        // 获取补丁版本
        String baseUrl = "http://apps.hotfix-host.example/api/android/50" + File.separator + channelCode;
        PelvaraRestClient.getRequest(baseUrl)
                .setTag(WbgApplicationLike.getInstance())
                .enqueue(new WbgResponseCallback<WbgResponse<PatchInfo>>() {
                    @Override
                    public void onSuccess(final WbgResponse<PatchInfo> response) {
                        // The download starts only when the server version is strictly greater
                        // than the local one. With local 3, server 3 does nothing and server 4
                        // downloads; the local value defaults to 0, so any positive version
                        // triggers the first download.
                        if (response.data != null &&
                                HotFix.getLocalPatchVersion() < response.data.version) {
                            // The directory and file name here must match the path rebuilt below
                            // for TinkerInstaller, or Tinker would be given a file that was never
                            // written.
                            DownloadFile df = new DownloadFile(
                                        "http://apps.hotfix-host.example"
                                        + response.data.uri, "patch-50.apk",
                                        App.application.getFilesDir().getAbsolutePath().concat("/GCT/Patch/"));
                            // 下载补丁
                            DownloadService.enqueue(App.application, df, new IDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    // If the file is missing, nothing is saved or reported, so the
                                    // next check will try the same version again.
                                    if (file.exists()) {
                                        // The version is saved before installing, so a failed
                                        // install does not cause the same version to be downloaded
                                        // again.
                                        saveLocalPatchVersion(response.data.version);
                                        TinkerInstaller.onReceiveUpgradePatch(App.application,
                                                App.application.getFilesDir().getAbsolutePath().concat("/GCT/Patch/") + "patch-50.apk");
                                        reportStatus(HotFixStatistic.State.downloadSucceeded, "Download patch file success");
                                    }
                                }

                                @Override
                                public void onDownloadProgressChange(double percent) {

                                }

                                @Override
                                public void onDownloadFailure() {
                                    reportStatus(HotFixStatistic.State.downloadFailed, "Download patch file failed");
                                }
                            });
                        }
                    }
                });

    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public static void saveLocalPatchVersion(int version) {
        App.application.getSharedPreferences("patch", Context.MODE_PRIVATE)
                .edit().putInt("hotfix_patch_version", version).commit();
    }

    public static int getLocalPatchVersion() {
        // Returns 0 when no version has ever been saved.
        return App.application.getSharedPreferences("patch", Context.MODE_PRIVATE)
                .getInt("hotfix_patch_version", 0);
    }

    /**
     * The reported version is the locally saved one, which already holds the new value after a
     * successful download. Any exception while building or sending, such as one from Account or
     * StringUtils, is logged instead of thrown, so callbacks and receivers that call this keep
     * running.
     */
    public static void reportStatus(int status, String message) {
        try {
            HotFixStatistic hotFixStatistic = HotFixStatistic.builder()
                    .setUserId(StringUtils.toLong(Account.getInstance().getUserId()))
                    .setTenantId(StringUtils.toLong(Account.getInstance().getOrganizationId()))
                    .setVersion(String.valueOf(getLocalPatchVersion()))
                    .setPlatform("Android")
                    .setDeviceName(Build.MODEL)
                    .setAppVersion("4.6.4")
                    .setStatus(status)
                    .setMessage(message)
                    .build();
            // Fire-and-forget: the response is not inspected.
            PelvaraRestClient.postRequest("statistics/hotfixpackage")
                    .setJsonBody(Convert.toJson(hotFixStatistic))
                    .enqueue(new WbgResponseCallback());

        } catch (Exception e) {
            PelvaraLog.error(HotFix.class, "failed to get hotfix status...", e);
        }
    }
}

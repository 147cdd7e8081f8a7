/*
 * Downloads an app upgrade in a started service and reports its progress to an optional bound
 * callback and to a notification. onStartCommand takes the serialized upgrade info and asks for
 * external-storage write permission. Once permission is granted, a one-thread executor runs
 * UpdateThread, which downloads either a patch or the full APK into a .tmp file and renames it
 * when complete. The worker never touches the UI: it posts progress, the finished file or an error
 * code through UIHandler to the main looper. A patch is merged by a separate activity, whose
 * broadcast PatchResultReceiver turns into success, a full-APK retry on Wi-Fi, or an error.
 */
package com.pelvara.app.oa.upgrade;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.download.DownloadNotification;
import com.pelvara.app.oa.runtimepermission.FuckPermissionRequest;
import com.pelvara.app.oa.runtimepermission.OnPermissionDeniedListener;
import com.pelvara.app.oa.runtimepermission.OnPermissionGrantedListener;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Request;
import okhttp3.Response;

public class UpgradeService extends Service implements OnPermissionDeniedListener, OnPermissionGrantedListener {

    /**
     * Intent extra key for the serialized UpgradeInfo; both start helpers write it and
     * onStartCommand requires it.
     */
    private static final String DATA_UPGRADE_INFO = "com_pelvara_oa_upgrade_data_upgrade_info";
    /**
     * Intent extra key that, when true, makes UpdateThread skip the patch path and fetch the full
     * APK.
     */
    private static final String DATA_FORCE_FULL_APK = "com_pelvara_oa_upgrade_force_download_full_apk";

    private final String logTag = getClass().getSimpleName();
    /**
     * 升级信息
     */
    private UpgradeInfo upgradeInfo;
    /**
     * 当前版本是否已经开始下载
     */
    private boolean downloadInProgress = false;
    /**
     * 是否使用增量升级包进行升级
     */
    private boolean usePatch;
    /**
     * 强制使用完整包进行升级
     */
    private boolean forceFullApk = false;
    /**
     * 升级callback
     */
    private IUpdateCallback callback;
    /**
     * 下载线程池
     */
    private ThreadPoolExecutor downloadExecutor;
    /**
     * UI线程handler，处理进度
     */
    private UIHandler uiHandler;
    /**
     * 升级进度通知
     */
    private DownloadNotification notification;
    /**
     * 合并apk结果接收器
     */
    private PatchResultReceiver patchResultReceiver;
    /**
     * 是否正在下载中
     */
    public static boolean downloading = false;

    /**
     * Sets up the executor, the main-looper handler, the notification and the patch receiver, all
     * of which later callbacks use without null checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PelvaraLog.debug(logTag, "onCreate ");
        if (downloadExecutor == null) {
            // With one thread, at most one UpdateThread runs at a time and any later task waits in
            // the queue behind it.
            downloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        // Bound to the main looper, so callback and notification updates posted from the download
        // thread run on the main thread.
        uiHandler = new UIHandler(getMainLooper(), this);
        notification = new DownloadNotification(this).setNoClear();

        // 注册应用合并结果监测器
        patchResultReceiver = new PatchResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_pelvara_oa_upgrade_action_patch_apk");
        // Stays registered for the whole service life so the merge result can arrive at any time,
        // and is unregistered in onDestroy.
        registerReceiver(patchResultReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        PelvaraLog.debug(logTag, "onBind");
        // The binder hands bound clients this same instance, which is how UpgradeServiceConnection
        // installs its callback.
        return new UpdateServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PelvaraLog.debug(logTag, "onUnbind");
        // After the last client unbinds, results only update the notification and UpgradePref.
        callback = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PelvaraLog.debug(logTag, "onStartCommand ");
        // A start without usable upgrade info only shows a toast and returns, so no download or
        // permission request happens.
        if (intent == null || !intent.hasExtra(DATA_UPGRADE_INFO) || intent.getSerializableExtra(DATA_UPGRADE_INFO) == null) {
            //不合法的启动参数
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            return START_NOT_STICKY;
        }
        upgradeInfo = (UpgradeInfo) intent.getSerializableExtra(DATA_UPGRADE_INFO);
        forceFullApk = intent.getBooleanExtra(DATA_FORCE_FULL_APK, false);
        // A forced full-APK start, which PatchResultReceiver issues after a failed merge, clears
        // the in-progress flag so the check below does not swallow the retry.
        if (forceFullApk) {
            downloadInProgress = false;
        }
        // The flag is set only once a response body starts streaming, so a repeated start during
        // streaming only logs.
        if (isDownloadInProgress()) {
            PelvaraLog.debug(logTag, "file is downloading ");
        } else {
            // The permission outcome arrives at onPermissionGranted or onPermissionDenied on this
            // service.
            FuckPermissionRequest.create(this)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setOnPermissionGrantedListener(this)
                    .setOnPermissionDeniedListener(this)
                    .request();
        }
        // Not sticky, so the system does not restart the service with a null intent after the
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PelvaraLog.debug(logTag, "onDestroy ");
        if (downloadExecutor != null) {
            // shutdown does not interrupt the worker, so a download already running continues to
            // its end.
            downloadExecutor.shutdown();
        }
        if (patchResultReceiver != null) {
            // An unregister failure is only logged so that super.onDestroy still runs.
            try {
                unregisterReceiver(patchResultReceiver);
            } catch (Exception e) {
                PelvaraLog.debug(logTag, "Error while unregister PatchResultBroadcastReceiver", e);
            }

        }
        super.onDestroy();
    }

    /**
     * Check whether download is in progress
     */
    private boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    private void refreshNotification() {
        // A notification is posted only when the upgrade info asks for one, but its fields are
        // still updated in the background.
        if (upgradeInfo == null || !upgradeInfo.showNotification) {
            return;
        }
        notification.update();
    }

    /**
     * Set callback
     */
    void setCallback(IUpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports progress as a value out of 100: with a max of 0 it reports 0, and for patches
     * anything above 98% is held at 98 so the rest stands for the merge step. For example,
     * progress 990 of 1000 gives 98 for a patch and 99 for a full APK.
     */
    private void updateProgress(long max, long progress) {
        //length为0时不能进行除法运算
        if (callback != null) {
            if (max == 0) {
                callback.onProgressChange(100, 0);
            } else if (usePatch && (double) progress / max > 0.98) {
                callback.onProgressChange(100, 98);
            } else {
                // Long arithmetic then a cast: 512 of 2048 gives 100*512/2048 = 25.
                callback.onProgressChange(100, (int) (100 * progress / max));
            }
        }
        notification.setTitle(getString(R.string.upgrade_downloading)).setIcon(R.drawable.icon);
        if (usePatch && (double) progress / max > 0.98) {
            //生成完整包
            notification.setTitle(getString(R.string.upgrade_patching));
            //生成完整包时通知栏进度小幅度递增，上限 0.999
            notification.setProgress(notification.getProgress() + 0.001 > 0.999 ? 0.999 : notification.getProgress() + 0.001);
        } else {
            notification.setProgress((double) progress / max);
        }
        refreshNotification();
    }

    /**
     * Shared end point for a finished full download (posted through sendFile) and for a merged APK
     * whose MD5 matched. It saves the version code, MD5 and size to UpgradePref, then makes the
     * notification open the install intent.
     */
    private void handleDownloadSuccess(File file) {
        downloading = false;
        UpgradePref.setVersionCode(upgradeInfo.version.getVersionCode());
        UpgradePref.setApkMd5(FileUtils.getFileMd5(file));
        UpgradePref.setApkSize(file.length());
        if (callback != null) {
            callback.onDownloadSuccess(file);
        }
        notification.setTitle(getString(R.string.download_completed) + ", " + getString(R.string.click_install))
                .setAutoCancel()
                .setContentIntent(PendingIntent.getActivity(this, 0, ConfigController.createInstallIntent(this), 0))
                .setIcon(R.drawable.icon)
                .setProgress(1.0);

        refreshNotification();
        downloadInProgress = false;
        // Removes any leftover patch file, since only the APK is needed for installing.
        FileUtils.deleteFile(new File(ConfigController.apkDirectory, ConfigController.patchFileName).getAbsolutePath());
        // Stopping here ends the service once success has been delivered.
        stopSelf();
    }

    /**
     * Error messages are resolved only when a callback exists, so without one the notification
     * title ends with an empty message after the comma.
     */
    private void handleDownloadError(int code, Exception exception) {
        downloading = false;
        String msg = "";
        if (callback != null) {
            msg = getErrorMessage(code);
            callback.onDownloadFailed(msg, exception);
        }

        notification.setTitle(getString(R.string.download_failed) + ", " + msg)
                .setAutoCancel()
                .setIcon(R.drawable.icon)
                .setProgress(0.0);
        refreshNotification();
        downloadInProgress = false;
        stopSelf();
    }

    /**
     * Turns the codes sent by the worker and the receiver (1 to 8) into strings; any other code,
     * such as the -1 used for an unknown patch flag, gets the unknown-error text.
     */
    private String getErrorMessage(int code) {
        switch (code) {
            case 1:
                return getString(R.string.upgrade_error_connection_failed);
            case 2:
                return getString(R.string.upgrade_error_file_open_failed);
            case 3:
                return getString(R.string.upgrade_error_interrupted_or_bad_length);
            case 4:
                return getString(R.string.upgrade_error_read_io_failed);
            case 5:
                return getString(R.string.upgrade_error_close_io_failed);
            case 6:
                return getString(R.string.upgrade_error_close_file_failed);
            case 7:
                return getString(R.string.upgrade_error_patch_file_failed);
            case 8:
                return getString(R.string.upgrade_error_no_permission_write_external_storage);
        }
        return getString(R.string.upgrade_error_unknown);
    }

    /**
     * 没有写入SD卡权限时，报告下载失败
     */
    @Override
    public void onPermissionDenied(int requestCode, int resultCode, Bundle data) {
        // Sent through the handler with code 8 so that denial follows the same main-thread error
        // path as download failures.
        uiHandler.sendError(8, new RuntimeException("No permission to write external storage"));
    }

    /**
     * 已有SD卡写入权限时触发，开始下载
     */
    @Override
    public void onPermissionGranted(int requestCode, int resultCode, Bundle data) {
        // UpdateThread is run as a Runnable on the executor's worker, not started as a thread of
        // its own.
        downloadExecutor.execute(new UpdateThread());
        notification.setTitle(getString(R.string.downloading)).setIcon(R.drawable.icon).setProgress(0.0);
        refreshNotification();
    }

    /**
     * Public entry point; the upgrade info must be Serializable to travel in the intent.
     */
    public static void startUpgrade(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra(DATA_UPGRADE_INFO, upgradeInfo);
        context.startService(intent);
    }

    /**
     * Used only by PatchResultReceiver to retry with the full APK after a failed or mismatched
     * merge.
     */
    private static void startFullApkUpgrade(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra(DATA_UPGRADE_INFO, upgradeInfo);
        intent.putExtra(DATA_FORCE_FULL_APK, true);
        context.startService(intent);
    }

    /**
     * Worker task that picks the download URL, fetches it synchronously and streams the body to
     * disk.
     */
    private class UpdateThread extends Thread {

        /**
         * The response's declared body length, which the byte count must match exactly for the
         * download to count as complete.
         */
        private long totalLength;
        private long downloadedLength;

        @Override
        public void run() {
            PelvaraLog.debug(logTag, "run() start download task...");
            // The installed APK's MD5 is what the version's compatVersion must equal for a patch
            // to apply.
            String apkPath = WbgApplicationLike.getApplicationContext().getApplicationInfo().sourceDir;
            String oldMD5 = FileUtils.getFileMd5(new File(apkPath));
            PelvaraLog.debug(logTag, "APK MD5 " + oldMD5);
            // Without a full-APK URL the task stops the service without calling the callback or
            // updating the notification.
            if (TextUtils.isEmpty(upgradeInfo.version.getUpgradeUrl())) {
                App.showToast("服务器数据异常，无法下载安装包文件");
                PelvaraLog.error(logTag, "This is never gonna happen unless the server returns the wrong data ");
                stopSelf();
                return;
            }
            String downloadUrl;

            // The patch is used only if all four conditions hold: a patch URL exists, the target
            // MD5 exists, the installed APK matches compatVersion, and a full APK was not forced.
            if (!TextUtils.isEmpty(upgradeInfo.version.patchUrl)
                    && !TextUtils.isEmpty(upgradeInfo.version.apkMD5)
                    && TextUtils.equals(upgradeInfo.version.compatVersion, oldMD5)
                    && !forceFullApk) {
                //如果存在合法参数，使用增量升级包
                downloadUrl = upgradeInfo.version.patchUrl;
                usePatch = true;
            } else {
                //否则使用普通升级包
                downloadUrl = upgradeInfo.version.getUpgradeUrl();
                usePatch = false;
            }
            Request request = DownloadManager.defaultRequestBuilder()
                    .url(downloadUrl)
                    .build();
            Response response;
            try {
                // Blocking call; it runs on the executor thread.
                response = DownloadManager.getHttpClient().newCall(request).execute();
                PelvaraLog.debug(logTag, "run() response");
            } catch (IOException e) {
                //报错
                uiHandler.sendError(1, e);
                PelvaraLog.error(logTag, "connection failed");
                return;
            }
            // Static flag that other code can read; it is cleared in both the success and error
            // handlers.
            UpgradeService.downloading = true;
            handleResponse(response);
            response.header("Content-Type");
        }

        private void handleResponse(Response response) {
            // Any status of 400 or above is reported with code 1, the same code as a connection
            // failure.
            if (response.code() >= 400) {
                uiHandler.sendError(1, new Exception("bad response code " + response.code()));
                PelvaraLog.error(logTag, "code: %d, connection failed", (response.code()));
                return;
            }
            totalLength = response.body().contentLength();
            downloadedLength = 0L;
            // Sends a first 0-progress message before any bytes are read.
            uiHandler.sendProgress(totalLength, downloadedLength);
            // Marks the download as active, so onStartCommand ignores repeated starts until
            // success or error clears the flag.
            downloadInProgress = true;
            copyStream(response.body().byteStream());
        }

        private void copyStream(InputStream io) {
            PelvaraLog.debug(logTag, "copy Stream");
            BufferedInputStream bin = new BufferedInputStream(io);
            RandomAccessFile fos;
            try {
                //确保下载目录存在
                File outputDir = new File(ConfigController.apkDirectory);
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // Writing under a .tmp name means a partial download never sits at the final file
                // name.
                if (usePatch) {
                    //先下载到临时增量包文件，下载完成后再重命名
                    fos = new RandomAccessFile(ConfigController.apkDirectory + ConfigController.patchFileName + ".tmp", "rw");
                } else {
                    //先下载到临时apk文件，下载完成后再重命名
                    fos = new RandomAccessFile(ConfigController.apkDirectory + ConfigController.apkFileName + ".tmp", "rw");
                }
                // Writing starts at offset 0, so each attempt rewrites the temp file from the
                // start instead of resuming.
                fos.seek(0L);
            } catch (FileNotFoundException e) {
                uiHandler.sendError(2, e);
                PelvaraLog.debug(logTag, "the file cannot be opened or created", e);
                return;
            } catch (IOException e) {
                uiHandler.sendError(2, e);
                PelvaraLog.debug(logTag, "the file cannot be seek", e);
                return;
            }

            // The buffer is 1 KB and progress is posted on reads 0, 10, 20 and so on, which is
            // roughly once every 10 KB.
            byte[] buffer = new byte[1024];
            int len;
            long count = 0;

            try {
                PelvaraLog.debug(logTag, "read data");
                // Thread.interrupted() tests and clears the executor worker's interrupt status;
                // the loop stops on interrupt or when read returns 0 or less.
                while (!interrupted() && (len = bin.read(buffer, 0, buffer.length)) > 0) {
                    downloadedLength += len;
                    fos.write(buffer, 0, len);
                    if (count % 10 == 0) {
                        uiHandler.sendProgress(totalLength, downloadedLength);
                    }
                    count++;
                }
                //判断下载是否完成
                if (!interrupted() && downloadedLength == totalLength) {
                    //已完成
                    uiHandler.sendProgress(totalLength, downloadedLength);
                    PelvaraLog.debug(logTag, "progress %d/%d", downloadedLength, totalLength);
                    // Reached only when every declared byte was read.
                    if (usePatch) {
                        //使用增量下载，启动合并
                        File tempFile = new File(ConfigController.apkDirectory + ConfigController.patchFileName + ".tmp");
                        File patchFile = new File(ConfigController.apkDirectory, ConfigController.patchFileName);
                        boolean rename = tempFile.renameTo(patchFile);
                        PelvaraLog.debug(logTag, "rename to " + patchFile.getName() + " " + rename);
                        // The merge result comes back later through PatchResultReceiver, not here.
                        startPatchActivity();
                    } else {
                        //非增量下载，下载后直接就结束升级
                        File tempFile = new File(ConfigController.apkDirectory + ConfigController.apkFileName + ".tmp");
                        File apkFile = new File(ConfigController.apkDirectory, ConfigController.apkFileName);
                        boolean rename = tempFile.renameTo(apkFile);
                        PelvaraLog.debug(logTag, "rename to " + ConfigController.apkDirectory + ConfigController.apkFileName + " " + rename);
                        // Delivered as message 1, which calls handleDownloadSuccess on the main
                        // thread.
                        uiHandler.sendFile(apkFile.getPath());
                    }
                } else {
                    //下载被中断或长度不符
                    uiHandler.sendError(3, new Exception("thread interrupted or io error"));
                    PelvaraLog.error(logTag, "thread is interrupted or IO length error");
                }
            } catch (IOException e) {
                // A read failure becomes code 4 after the loop has stopped.
                uiHandler.sendError(4, e);
                PelvaraLog.debug(logTag, "could not read from InputStream", e);
            } finally {
                // Each close runs in its own try, so a stream close failure (code 5) does not skip
                // closing the file (code 6).
                try {
                    bin.close();
                    io.close();
                } catch (IOException e) {
                    uiHandler.sendError(5, e);
                    PelvaraLog.debug(logTag, "could not close InputStream while failed to read from InputStream", e);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    uiHandler.sendError(6, e);
                    PelvaraLog.debug(logTag, "could not close RandomAccessFile while failed to read from InputStream", e);
                }
            }
        }
    }

    /**
     * 启动合成安装包页面
     */
    private void startPatchActivity() {
        // Started from the service context; the activity reports back by broadcast.
        PatchApkActivity.launch(this);
    }

    /**
     * Activity到Service的通信Binder
     */
    public class UpdateServiceBinder extends Binder {

        /**
         * Returns the live service so in-process clients can call its package-private setCallback.
         */
        public UpgradeService getService() {
            return UpgradeService.this;
        }
    }

    /**
     * 下载线程到Service的进度处理Handler
     */
    private static class UIHandler extends Handler {

        /**
         * The weak reference means queued messages do not keep the service reachable.
         */
        private WeakReference<UpgradeService> serviceRef;

        UIHandler(Looper looper, UpgradeService service) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message codes match the senders: 0 from sendProgress, 1 from sendFile, 2 from
            // sendError.
            switch (msg.what) {
                case 1:
                    serviceRef.get().handleDownloadSuccess(new File(msg.getData().getString("file", "")));
                    break;
                case 2:
                    serviceRef.get().handleDownloadError(msg.getData().getInt("code"), (Exception) msg.getData().getSerializable("exception"));
                    break;
                case 0:
                    serviceRef.get().updateProgress(msg.getData().getLong("max"), msg.getData().getLong("progress"));
                    break;
            }
        }

        void sendProgress(long length, long progress) {
            Message msg = obtainMessage();
            Bundle data = new Bundle();
            data.putLong("max", length);
            data.putLong("progress", progress);
            msg.setData(data);
            msg.what = 0;
            sendMessage(msg);
        }

        void sendFile(String path) {
            Message msg = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("file", path);
            msg.setData(bundle);
            msg.what = 1;
            sendMessage(msg);
        }

        void sendError(int errorCode, Exception e) {
            Message msg = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("code", errorCode);
            // The exception travels as a Serializable in the Bundle and is cast back in
            // handleMessage.
            bundle.putSerializable("exception", e);
            msg.setData(bundle);
            msg.what = 2;
            sendMessage(msg);
        }
    }

    private class PatchResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without the expected action or the patch flag extra are ignored.
            if (action == null || !action.equals("com_pelvara_oa_upgrade_action_patch_apk") || !intent.hasExtra("com_pelvara_oa_upgrade_data_patch_flag")) {
                return;
            }
            int what = intent.getIntExtra("com_pelvara_oa_upgrade_data_patch_flag", 0);
            // Flag 4096 means success and 4097 means failure; any other value gives error -1 plus
            // a toast.
            if (what == 4096) {
                //生成成功
                PelvaraLog.debug(logTag, "patch successfully");
                File apkFile = new File(ConfigController.apkDirectory, ConfigController.apkFileName);
                PelvaraLog.debug(logTag, " version md5: %s", upgradeInfo.version.apkMD5);
                PelvaraLog.debug(logTag, "apk file md5: %s", FileUtils.getFileMd5(apkFile));
                // The merged APK is accepted only if the version has an MD5 and the file's MD5
                // equals it; an empty MD5 also leads to a retry or an error.
                if (TextUtils.isEmpty(upgradeInfo.version.apkMD5) || !TextUtils.equals(upgradeInfo.version.apkMD5, FileUtils.getFileMd5(apkFile))) {
                    //无apk MD5值或md5校验不合法，不进行安装
                    if (NetworkUtils.isWifiConnected(UpgradeService.this)) {
                        //如果是WIFI网络，进行重试，下载完整包
                        startFullApkUpgrade(context, upgradeInfo);
                    } else {
                        handleDownloadError(7, new Exception("Failed to patch file"));
                    }
                    return;
                }
                // The MD5 matched, so the merged APK is finished the same way as a direct full
                // download.
                handleDownloadSuccess(apkFile);
            } else if (what == 4097) {
                //合成失败
                PelvaraLog.debug(logTag, "patch failed");
                if (NetworkUtils.isWifiConnected(UpgradeService.this)) {
                    //如果是WIFI网络，进行重试，下载完整包
                    startFullApkUpgrade(context, upgradeInfo);
                } else {
                    handleDownloadError(7, new Exception("Failed to patch file"));
                }
            } else {
                // Code -1 falls through to the unknown-error message.
                handleDownloadError(-1, new Exception("Failed to patch file"));
                App.showToast("合成安装包错误：未知的参数类型");
            }
        }
    }
}

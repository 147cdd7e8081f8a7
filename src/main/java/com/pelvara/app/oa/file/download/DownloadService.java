/*
 * Runs downloads as a started Service that keeps one static list of DownloadTask objects, matched
 * throughout by file path. Static enqueue and cancel turn requests into intents, and
 * onStartCommand dispatches them by action to start, cancel, pause or restart. Start and restart
 * first check the storage write permission. If it is missing they launch PermissionActivity with a
 * request code and a bundle, and the result comes back through a local broadcast to onGranted,
 * which resumes the same step. Tasks report back through DownloadHandler on the main looper, which
 * updates the list and calls the protected hooks that are empty here for subclasses.
 */
package com.pelvara.app.oa.file.download;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.runtimepermission.PermissionActivity;
import com.pelvara.app.oa.runtimepermission.PermissionRequestResultReceiver;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadService extends Service implements PermissionRequestResultReceiver.OnPermissionRequestResult {

    /**
     * Static so that enqueue can add tasks before any service instance exists. The list outlives
     * each service instance and is shared with subclasses.
     */
    protected static List<DownloadTask> tasks;

    /**
     * Fixed pool of one thread, exposed through getExecutor and shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;
    private DownloadHandler handler;
    private PermissionRequestResultReceiver permissionReceiver;

    @Override
    public void onCreate() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // Bound to the main looper so that hook calls and toasts from task messages run on the UI
        // thread.
        handler = new DownloadHandler(this.getMainLooper(), this);
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this exact
        // action reach it. It is unregistered in onDestroy.
        this.permissionReceiver = new PermissionRequestResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, filter);
    }

    /**
     * Enqueuing the same path twice adds the second listener to the existing task and still sends
     * a start intent. startTask then shows a toast if that task is already running.
     */
    public static synchronized void enqueue(Context context, DownloadFile file, IDownloadListener listener) {
        if (null != file.getUrl() && (file.getUrl().startsWith("http://") || file.getUrl().startsWith("https://"))) {
            DownloadTask task = null;
            if (tasks != null) {
                for (DownloadTask t : tasks) {
                    if (file.getPath().equals(t.getFilePath())) {
                        task = t;
                        task.addListener(listener);
                        break;
                    }
                }
            } else {
                tasks = new ArrayList<>();
                task = new DownloadTask(file, listener);
                tasks.add(task);
            }

            if (null == task) {
                task = new DownloadTask(file, listener);
                tasks.add(task);
            }

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START");
            intent.putExtra("_task_path", task.getFilePath());
            context.startService(intent);
        } else {
            Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
        }
    }

    public static synchronized void cancel(Context context, DownloadFile model) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_CANCEL");
        // The whole DownloadFile travels as an extra and is read back with getSerializableExtra.
        // Only its path is used to find tasks.
        intent.putExtra("_download_model", model);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, which only hands back this service instance.
        return new DownloadServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The permission is checked on every command, although only the start and restart actions
        // use it.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PelvaraLog.info("download-service", "onStartCommand\n permission :" + permission);
        if (intent != null) {
            // onIntent runs before dispatch for every action, including unknown ones. A switch on
            // a String throws NullPointerException for a null action, so every intent must carry
            // an action.
            onIntent(intent);
            switch (intent.getAction()) {
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START":
                    String taskPath = intent.getStringExtra("_task_path");
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        startTask(taskPath);
                    } else {
                        // The path is saved under request code 12288, which onGranted matches in
                        // order to call startTask once access is granted.
                        Bundle bundle = new Bundle();
                        bundle.putString("_task_path", taskPath);
                        PermissionActivity.startActivity(this, bundle,
                                12288,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_CANCEL":
                    DownloadFile file = (DownloadFile) intent.getSerializableExtra("_download_model");
                    cancelTask(file);
                    break;
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_PAUSE":
                    DownloadFile model = (DownloadFile) intent.getSerializableExtra("_download_model");
                    pauseTask(model);
                    break;
                case "com.pelvara.oa.intent.action.ACTION_DOWNLOAD_RESTART":
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        restartTask((DownloadFile) intent.getSerializableExtra("_download_model"));
                    } else {
                        // The model is saved under request code 12289, which onGranted matches in
                        // order to call restartTask.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("_download_model", intent.getSerializableExtra("_download_model"));
                        PermissionActivity.startActivity(this, bundle,
                                12289,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        PelvaraLog.info("download-service", "onDestroy");
        // Tasks are paused rather than cancelled, so they stay in the static list and a later
        // service instance can restart them. shutdown() stops the executor from taking new work
        // but does not interrupt running work.
        for (DownloadTask task : tasks) {
            task.pause();
            PelvaraLog.info("download-service", "pause task: " + task.getFilePath());
        }
        executor.shutdown();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        } catch (Exception e) {
            PelvaraLog.debug("download-service", "failed to unregister broadcastreceiver");
        }
        super.onDestroy();
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * Returns the first task whose path equals the argument. A null path matches nothing and
     * returns null.
     */
    protected DownloadTask findTask(String path) {
        for (DownloadTask t : tasks) {
            if (t.getFilePath().equals(path)) {
                return t;
            }
        }
        return null;
    }

    protected void onTaskStart(String path) {
    }

    /**
     * Unknown paths are ignored. The context and handler are set before starting so that the
     * task's messages reach this instance. onTaskStart runs before prepareTask, so a storage
     * failure reaches subclasses as a start followed by a cancel.
     */
    private void startTask(String taskPath) {
        DownloadTask task = findTask(taskPath);
        if (task == null) {
            return;
        }
        if (task.getState() == DownloadTask.State.RUNNING) {
            Toast.makeText(this, getString(R.string.file_is_downloading), Toast.LENGTH_SHORT).show();
            return;
        }
        task.setContextAndUiHandler(this, handler);
        task.setThreadCount(1);
        onTaskStart(taskPath);
        prepareTask(task);
    }

    /**
     * Used by startTask and by message 8197. A failed check pauses the task, drops it from the
     * list and fires onTaskCancel. The size check uses >=, so a 400 MB file with exactly 400 MB
     * free is rejected.
     */
    private void prepareTask(DownloadTask task) {
        if (!DownloadManager.isExternalStorageMounted()) {
            PelvaraLog.info("download-service", "SDCard NOT EXIST or Permission Denied");
            Toast.makeText(this, getString(R.string.sdcard_not_exist), Toast.LENGTH_LONG).show();
            task.pause();
            tasks.remove(task);
            onTaskCancel(task.getFilePath());
            return;
        }
        if (task.getFileSize() >= DownloadManager.getAvailableStorageBytes()) {
            PelvaraLog.info("download-service", "INSUFFICIENT STORAGE");
            Toast.makeText(this, getString(R.string.insufficient_storage), Toast.LENGTH_SHORT).show();
            task.pause();
            tasks.remove(task);
            onTaskCancel(task.getFilePath());
            return;
        }
        task.start();
    }

    /**
     * Every matching task is paused and left in the list. No hook fires, so subclasses see no
     * change.
     */
    private void pauseTask(DownloadFile model) {
        if (tasks.size() > 0 && model != null) {
            for (DownloadTask task : tasks) {
                if (task.getFilePath().equals(model.getPath())) {
                    task.pause();
                    PelvaraLog.info("download-service", "pause: " + task.getFilePath());
                }
            }
        }
    }

    protected void onTaskCancel(String path) {
    }

    private void cancelTask(DownloadFile model) {
        if (model == null) {
            return;
        }
        // Matches are collected first and removed after the loop, because removing from a list
        // while iterating over it throws ConcurrentModificationException. onTaskCancel fires even
        // when no task matched.
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getFilePath().equals(model.getPath())) {
                task.cancel();
                list.add(task);
                PelvaraLog.info("download-service", "cancel: " + task.getFilePath());
            }
        }
        onTaskCancel(model.getPath());
        tasks.removeAll(list);
    }

    /**
     * Restarts matching tasks directly through task.restart(), without the storage checks in
     * prepareTask. A path that is not in the list does nothing.
     */
    private void restartTask(DownloadFile model) {
        if (model == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            if (task.getFilePath().equals(model.getPath())) {
                if (task.getState() == DownloadTask.State.RUNNING) {
                    PelvaraLog.debug("download-service", "FILE IS RUNNING");
                    Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                } else {
                    PelvaraLog.info("download-service", "restart: " + task.getFilePath());
                    task.setContextAndUiHandler(this, handler);
                    task.restart();
                    onTaskStart(task.getFilePath());
                }
            }
        }
    }

    /**
     * Removes every entry with the path, using the same collect-then-remove pattern as cancelTask.
     */
    private void removeTask(String path) {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getFilePath().equals(path)) {
                list.add(task);
                PelvaraLog.info("download-service", "remove task: " + task.getFilePath());
            }
        }
        tasks.removeAll(list);
    }

    public DownloadHandler getHandler() {
        return handler;
    }

    protected void onProgress(double progress) {
    }

    protected void onIntent(Intent intent) {
    }

    /**
     * Removes every entry with the path in the same way as removeTask. It is used by the error
     * messages.
     */
    private void discardTask(String path) {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.getFilePath().equals(path)) {
                list.add(task);
                PelvaraLog.info("download-service", "remove task: " + task.getFilePath());
            }
        }
        tasks.removeAll(list);
    }

    protected void onTaskError(String path, String msg) {
    }

    protected void onTaskFinished(String taskPath) {
    }

    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Static, and it holds the service only weakly, so queued messages do not keep a destroyed
     * service reachable. Messages carry the task path in their data bundle under "_task_path".
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<DownloadService> serviceRef;

        DownloadHandler(Looper looper, DownloadService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            String filePath = "";
            switch (msg.what) {
                case 8194:
                    // The message's payload is not read; onProgress always receives -1.
                    serviceRef.get().onProgress(-1.0);
                    break;
                case 8193:
                    // The task is looked up before removeTask, so finish() and onTaskFinished
                    // still have it after it leaves the list.
                    DownloadTask task = serviceRef.get().findTask(msg.getData().getString("_task_path"));
                    if (task == null) {
                        return;
                    }
                    PelvaraLog.info("download-service", task.getName() + " download success");
                    serviceRef.get().removeTask(msg.getData().getString("_task_path"));
                    task.finish();
                    serviceRef.get().onTaskFinished(task.getFilePath());
                    break;
                case 8195:
                    PelvaraLog.info("download-service", "DOWNLOAD ERROR");
                    // Messages 8195, 8199 and 8196 are handled the same way and differ only in the
                    // log line and the toast text.
                    filePath = msg.getData().getString("_task_path");
                    serviceRef.get().discardTask(filePath);
                    serviceRef.get().onTaskError(filePath, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                    break;
                case 8199:
                    PelvaraLog.info("download-service", "DOWNLOAD FAILED");
                    filePath = msg.getData().getString("_task_path");
                    serviceRef.get().discardTask(filePath);
                    serviceRef.get().onTaskError(filePath, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    break;
                case 8196:
                    PelvaraLog.info("download-service", "BAD REQUEST");
                    filePath = msg.getData().getString("_task_path");
                    serviceRef.get().discardTask(filePath);
                    serviceRef.get().onTaskError(filePath, "");
                    Toast.makeText(serviceRef.get(), serviceRef.get().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
                    break;
                case 8197:
                    DownloadTask t = serviceRef.get().findTask(msg.getData().getString("_task_path"));
                    if (t == null) {
                        break;
                    }
                    // Re-runs the storage checks and, if they pass, starts the task.
                    serviceRef.get().prepareTask(t);
                    break;
                case 8198:
                    filePath = msg.getData().getString("_task_path");
                    PelvaraLog.info("download-service", "cancel task " + filePath);
                    // Removes the task and fires the hook without calling task.cancel(), unlike
                    // cancelTask.
                    serviceRef.get().removeTask(msg.getData().getString("_task_path"));
                    serviceRef.get().onTaskCancel(filePath);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGranted(int code, Bundle params) {
        switch (code){
            case 12288:
                // 存储权限授予
                PelvaraLog.debug("download-service", "code: 12288");
                // The empty 8199 message has no data, so getData() returns an empty Bundle and the
                // path is null. discardTask(null) then removes nothing, and onTaskError(null, "")
                // runs with the failed toast.
                if (params == null){
                    handler.sendEmptyMessage(8199);
                    return;
                }
                String path = params.getString("_task_path");
                if (TextUtils.isEmpty(path)){
                    handler.sendEmptyMessage(8199);
                    return;
                }
                startTask(path);
                break;
            case 12289:
                // 存储权限授予
                PelvaraLog.debug("download-service", "code: 12288");
                if (params == null){
                    handler.sendEmptyMessage(8199);
                    return;
                }
                DownloadFile file = (DownloadFile) params.getSerializable("_download_model");
                if (file == null){
                    handler.sendEmptyMessage(8199);
                    return;
                }
                restartTask(file);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDenied(int code, Bundle params) {
        // Only shows a toast. The task stays in the list and no hook fires, so subclasses still
        // count it as not started.
        Toast.makeText(this, "\"没有读写存储的权限，无法下载文件, 请在\"设置\">\"应用管理\">\"工程通\">\"权限\"中开启\"存储\"选项", Toast.LENGTH_LONG).show();
    }
}

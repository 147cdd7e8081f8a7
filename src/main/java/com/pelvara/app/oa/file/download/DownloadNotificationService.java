/*
 * Extends DownloadService so that the task lifecycle hooks drive a single summary notification.
 * Each start, finish, cancel or error hook moves the task's path between runningPaths and
 * completedPaths, then rebuilds a "completed/total" title and reposts. When no paths are left
 * running, both sets are cleared and the notification is switched to its completed form, so the
 * next batch counts from zero. onIntent points the notification's tap action at the transmission
 * list for the task in the current intent. startDownload works like DownloadService.enqueue but
 * starts this subclass.
 */
package com.pelvara.app.oa.file.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DownloadNotificationService extends DownloadService {
    private DownloadNotification notification;

    private Set<String> runningPaths;
    private Set<String> completedPaths;

    /**
     * Starts the service with an action that onStartCommand's switch ignores, though onIntent
     * still runs. With no "_task_path" extra, findTask(null) matches nothing and the key becomes
     * "".
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadNotificationService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_EMPTY");
        context.startService(intent);
    }

    /**
     * Shares the static tasks list with the parent class. A path already in the list gets the new
     * listener added to its existing task instead of a duplicate task. The start intent is sent in
     * both cases.
     */
    public static synchronized void startDownload(Context context, DownloadFile file, IDownloadListener listener){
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

            Intent intent = new Intent(context, DownloadNotificationService.class);
            intent.setAction("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START");
            intent.putExtra("_task_path", task.getFilePath());
            context.startService(intent);
        } else {
            // A null URL or a URL that is not http or https only shows a toast. No task is
            // created.
            Toast.makeText(context, R.string.wrong_url, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (runningPaths == null) {
            runningPaths = new HashSet<>();
        }
        if (completedPaths == null) {
            completedPaths = new HashSet<>();
        }
        if (notification == null) {
            // The notification is set to indeterminate because updateNotification never sets a
            // real percentage, only -1.
            notification = new DownloadNotification(this)
                    .setIndeterminate(true);
        }
    }

    @Override
    protected void onIntent(Intent intent) {
        super.onIntent(intent);
        PelvaraLog.debug("download-notification-service", "on handle intent");
        String path = intent.getStringExtra("_task_path");
        DownloadTask downloadTask = findTask(path);
        // Uses an empty key when no task matches the path, as with the empty launch intent.
        String key = downloadTask == null ? "" : downloadTask.getKey();
        // requestCode 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras,
        // so tapping opens the list for the key from the most recent intent.
        notification.setContentIntent(PendingIntent.getActivity(
                this, 0 /* no requestCode */,
                TransmissionListActivity.getIntent(this, key, 1),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE /* refresh key, immutable */));
    }

    @Override
    protected void onTaskStart(String path) {
        super.onTaskStart(path);
        // Sets ignore duplicates, so a path started twice counts once in the total.
        runningPaths.add(path);
        updateNotification();
    }

    @Override
    protected void onTaskCancel(String path) {
        super.onTaskCancel(path);
        runningPaths.remove(path);
        updateNotification();
    }

    @Override
    protected void onTaskFinished(String path) {
        super.onTaskFinished(path);
        runningPaths.remove(path);
        // The path moves from running to completed, so the total stays the same while the
        // completed count rises.
        completedPaths.add(path);
        updateNotification();
    }

    @Override
    protected void onTaskError(String path, String message) {
        super.onTaskError(path, message);
        // Errored paths are dropped without being counted as completed, which shrinks the total.
        // For example, three running, one finishing and one failing gives "已完成(1/2)".
        runningPaths.remove(path);
        updateNotification();
    }

    @Override
    protected void onProgress(double progress) {
        // Only delegates; the download percentage is not shown in this notification.
        super.onProgress(progress);
    }

    private void updateNotification() {
        // -1 leaves the percentage suffix off and feeds a negative value to an indeterminate bar.
        // Because -1 is below 1, update() is throttled, so events within 100 ms of a post can be
        // skipped.
        notification.setTitle(buildContentText());
        notification.setProgress(-1);
        notification.update();
        // The title is built before the sets are cleared, so the last post reads for example
        // "下载完成(2/2)". complete() then posts unthrottled, so the final state is always shown.
        if (runningPaths.size() == 0) {
            runningPaths.clear();
            completedPaths.clear();
            notification.complete();
        }
    }

    private String buildContentText() {
        // The total is running plus completed. For example, running {a} and completed {b, c} give
        // "(2/3)".
        if (runningPaths.size() > 0) {
            return String.format(Locale.getDefault(), "正在下载文件, 已完成(%d/%d)", completedPaths.size(), runningPaths.size() + completedPaths.size());
        } else {
            return String.format(Locale.getDefault(), "下载完成(%d/%d)", completedPaths.size(), runningPaths.size() + completedPaths.size());
        }
    }
}

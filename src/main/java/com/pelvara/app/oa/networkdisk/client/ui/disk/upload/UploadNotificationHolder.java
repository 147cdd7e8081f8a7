/*
 * Keeps a single upload notification, id 0, whose title shows how many queued uploads have
 * finished out of how many were added. Callers add a task when an upload is queued, report
 * completion when one finishes, and remove a task when one is paused, cancelled or deleted. Each
 * call rebuilds the title from the two counters and posts the notification again. The builder is
 * shared and changed in place, so a progress setting made by one call stays until a later call
 * changes it.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.qiyu.wbg.ContextUtil;

import java.util.Locale;

public class UploadNotificationHolder {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int completedCount = 0;
    private int taskCount = 0;

    public UploadNotificationHolder(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the builder below uses the same
        // "upload" channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("upload", "上传相关通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Starts with an indeterminate progress bar, and tapping the notification opens the
        // transmission list screen.
        builder = new NotificationCompat.Builder(context, "upload")
                .setSmallIcon(ContextUtil.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ContextUtil.getDrawableResId("icon")))
                .setTicker("上传文件")
                .setContentTitle("正在上传")
                .setProgress(0, 0, true)
                .setAutoCancel(false)
                .setContentIntent(PendingIntent.getActivity(context, 0, TransmissionListActivity.getIntent(context, "", 0), 0));

    }

    public void addTask() {
        taskCount++;
        Notification notification = builder.setProgress(0, 0, true)
                .setContentTitle(buildTitle()).build();
        notificationManager.notify(0, notification);
    }

    public void onTaskCompleted() {
        completedCount++;
        // When the last added task finishes, the bar is shown full and both counters reset, so the
        // next batch counts from zero. For example, 3 adds followed by 3 completions show 3/3, and
        // the counters then become 0/0.
        if (completedCount == taskCount) {
            builder.setProgress(100, 100, false);

            Notification notification = builder.setContentTitle(buildTitle()).build();
            notificationManager.notify(0, notification);

            taskCount = 0;
            completedCount = 0;
        } else {
            Notification notification = builder.setContentTitle(buildTitle()).build();
            notificationManager.notify(0, notification);
        }
    }

    public void removeTask() {
        taskCount--;
        Notification notification = builder.setContentTitle(buildTitle()).build();
        notificationManager.notify(0, notification);
    }

    /**
     * Three cases: with no tasks the idle text is used; with more tasks than completions the
     * in-progress text shows completed/total; otherwise the finished text shows the same counts.
     */
    private String buildTitle() {
        if (taskCount > 0) {
            if (taskCount > completedCount) {
                return String.format(Locale.CHINA, "正在上传文件, 已完成(%d/%d)", completedCount, taskCount);
            } else {
                return String.format(Locale.CHINA, "上传完成(%d/%d)", completedCount, taskCount);
            }
        } else {
            return "暂无正在上传的任务";
        }
    }
}

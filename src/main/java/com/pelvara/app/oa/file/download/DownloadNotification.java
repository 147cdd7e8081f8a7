/*
 * Shows one download progress notification under the fixed id 2 on the "download" channel. The
 * chainable setters only store title, icon, progress, indeterminate and flags, except setTicker
 * and setContentIntent, which go straight into the shared builder. update() and complete() copy
 * the stored state into that builder and post it, so a setter has no visible effect until one of
 * them runs. update() throttles posts and shows a progress bar with a percentage title. complete()
 * posts without throttling and removes the bar.
 */
package com.pelvara.app.oa.file.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.qiyu.wbg.ContextUtil;

import java.util.Locale;

public class DownloadNotification {

    /**
     * Log tag for the errors caught in update and cancelAll.
     */
    private static final String TAG = DownloadNotification.class.getSimpleName();

    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    private String title;
    private int iconRes;

    private double progress;
    private boolean indeterminate;

    /**
     * Time in milliseconds of the last post. Starting at 0 lets the first update through, because
     * the current time minus 0 is far above 100.
     */
    private long lastUpdate = 0L;

    /**
     * Copied over the built notification's flags on every post. setAutoCancel and setNoClear
     * assign it rather than OR it in.
     */
    private int flags;

    public DownloadNotification(Context context){
        this.progress = 0D;
        this.iconRes = ContextUtil.getAppIcon();
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the builder's channel id "download" must name an existing
            // channel, so the channel is created here before the builder is made.
            NotificationChannel channel = new NotificationChannel("download", "下载相关通知", NotificationManager.IMPORTANCE_HIGH);
            this.notificationManager.createNotificationChannel(channel);
        }
        this.builder = new NotificationCompat.Builder(context, "download")
                .setSmallIcon(ContextUtil.getAppIcon())
                .setTicker(context.getResources().getString(R.string.downloading))
                .setAutoCancel(false);
    }

    public void update() {
        try {
            // throttle updates to one per 100 ms, except when the download is finished
            if (System.currentTimeMillis() - lastUpdate > 100 || progress >= 1D) {

                if (null == builder) return;
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes))
                        .setContentTitle(title)
                        .setProgress(100, (int)(progress * 100), indeterminate);
                // The percentage suffix is added only when progress is strictly between 0 and 1.
                // For example, 0.4567 gives the title "name（45.67%）" and a bar at 45 of 100.
                // Locale.CHINA fixes the decimal separator as a dot.
                if (0D < progress && progress < 1D) {
                    if (progress < 0) {
                        builder.setContentTitle(title);
                    } else {
                        builder.setContentTitle(title + "（" + String.format(Locale.CHINA,"%.2f", progress * 100) + "%）");
                    }
                }
                Notification notification = builder.build();
                // This replaces every flag the builder set. Only the last choice made by
                // setAutoCancel or setNoClear applies; the default is 0.
                notification.flags = flags;
                // update and complete post under the same id, so each post replaces the previous
                // one instead of stacking.
                notificationManager.notify(2, notification);

                // The throttle timer is set only after a post succeeds. A caught exception leaves
                // the old time in place, so the next call can retry at once.
                lastUpdate = System.currentTimeMillis();
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "An Error occurs", e);
        }
    }

    /**
     * complete() has no throttle and no try block. A progress of (0, 0, false) removes the bar,
     * and the title is shown without the percentage suffix.
     */
    public void complete() {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes))
                .setContentTitle(title)
                .setProgress(0, 0, false);
        Notification notification = builder.build();
        notification.flags=flags;
        notificationManager.notify(2, notification);

        lastUpdate = System.currentTimeMillis();
    }

    public DownloadNotification setIcon(int id) {
        this.iconRes = id;
        return this;
    }

    public DownloadNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadNotification setProgress(double p) {
        // Clamps only from above, so 1.3 becomes 1.0, which also lets update bypass the throttle.
        // Negative values such as -1 are kept as they are.
        this.progress = p > 1D ? 1D : p;
        return this;
    }

    public DownloadNotification setTicker(String text) {
        builder.setTicker(text);
        return this;
    }

    /**
     * Cancels every notification this app has posted through the manager, not only id 2. Any
     * failure is logged at warn level and swallowed.
     */
    public void cancelAll() {
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            PelvaraLog.warn(TAG, "failed to cancel Notification", e);
        }
    }

    public DownloadNotification setIndeterminate(boolean value) {
        this.indeterminate = value;
        return this;
    }

    public DownloadNotification setAutoCancel() {
        flags = Notification.FLAG_AUTO_CANCEL;
        return this;
    }

    public DownloadNotification setNoClear() {
        flags = Notification.FLAG_NO_CLEAR;
        return this;
    }

    public DownloadNotification setContentIntent(PendingIntent intent){
        builder.setContentIntent(intent);
        return this;
    }

    public double getProgress() {
        return progress;
    }
}

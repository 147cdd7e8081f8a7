/*
 * Shows one status-bar notification, id 412, with the running call duration and keeps it current.
 * start() posts the first notification once. refresh() starts a handler loop that rebuilds the
 * notification every second from ChannelManager's clock values, and stop() cancels it and removes
 * pending ticks. The call type set with setCallType picks the small icon and decides whether a tap
 * opens the video channel screen.
 */
package com.pelvara.app.oa.agora.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.qiyu.wbg.ContextUtil;

public class CallingNotificationManager {

    private Context context;
    private NotificationManagerCompat notificationManager;
    private boolean started = false;

    private String durationText = "";
    private int callType;
    /**
     * The handler is created with no Looper argument, so it runs on the thread that constructs
     * this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The call's age on the server's clock, as the call screens' timers count it.
                // Before the channel's creation time is known, this is "00:00:00" (100 hours or
                // more), which shows the waiting text.
                ChannelManager channel = ChannelManager.getInstance();
                durationText = AgoraUtils.formatDuration(SystemClock.elapsedRealtime() + channel.getTimeOffset() - channel.getCreatedAt());
                Notification notification;
                if (!"".equals(durationText) && !"00:00:00".equals(durationText)) {
                    notification = buildNotification(durationText);
                } else {
                    notification = buildNotification("等待对方接听");
                }
                if (notification != null) {
                    notificationManager.notify(412, notification);
                }
                // Each tick schedules the next one, so the loop runs until stop() removes the
                // pending message.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public CallingNotificationManager(Context context) {
        this.context = context;
        notificationManager = NotificationManagerCompat.from(context);
        // Clears all of this app's notifications when the manager is created, not just id 412.
        notificationManager.cancelAll();
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * The started flag makes repeated calls do nothing until stop(). This first notification has
     * empty text and is marked ongoing.
     */
    public void start() {
        if (!started) {
            durationText = "";
            Notification notification = buildNotification(durationText);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(412, notification);
            started = true;
        }
    }

    public void stop() {
        // Ticks are removed even when start() was never called, which ends a loop begun by
        // refresh() alone.
        if (started) {
            started = false;
            notificationManager.cancel(412);
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    public void refresh() {
        handler.sendEmptyMessage(1);
    }

    private Notification buildNotification(String content) {
        // Posted on the wbgcommon channel with public lock-screen visibility.
        return new NotificationCompat.Builder(context, "wbgcommon")
                .setSmallIcon(getSmallIconRes())
                .setContentTitle("通话时长")
                .setContentText(content)
                .setLargeIcon(getLargeIcon())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(getContentIntent())
                .build();
    }

    private int getSmallIconRes() {
        // call type 0 is a voice call
        if (callType == 0) {
            return ContextUtil.getDrawableResId("agora_float_window_voice");
        }
        return ContextUtil.getDrawableResId("agora_float_window_video");
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(context.getResources(), ContextUtil.getAppIcon());
    }

    private PendingIntent getContentIntent() {
        Intent intent = null;
        // Voice calls (type 0) get no content intent, so tapping the notification opens nothing.
        // Other types reopen the video channel activity.
        if (callType != 0) {
            intent = AgoraVideoChannelActivity.getIntent(context);
        }
        if (intent == null) {
            return null;
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 100, so the
        // newest intent is used.
        return PendingIntent.getActivity(context, 100, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}

/*
 * Posts a local system notification with the page's title and text, either now or at a requested
 * time. The notification is configured at once, and its sound and vibration follow the user's
 * voice and shake preferences. The post is then scheduled on the web view's message queue, and the
 * page is answered only when the notification is actually posted. A static counter gives each
 * posted notification its own id.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.hybrid.JsHandler;

/**
 * 本地通知
 */
@JsHandler
public class NotificationHandler extends BaseHandler<NotificationHandler.Params> {

    /**
     * Shared by all handler instances and incremented on each post, so ids run 11, 12, 13 and a
     * new notification does not replace an earlier one.
     */
    private static final AtomicInteger sNotificationId = new AtomicInteger(11);

    public NotificationHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, final Params params, final JSCallback callback, String port) {
        if (TextUtils.isEmpty(params.title) || TextUtils.isEmpty(params.content)) {
            callback.respond(NativeResponse.error("must set title and content!"));
            return;
        }

        NotificationManager tmp = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationManager mNotificationManager = tmp;
        final Notification.Builder builder = new Notification.Builder(mActivity);

        builder.setSmallIcon(ContextUtil.getNotificationIcon())
                .setContentTitle(params.title)
                .setContentText(params.content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // setShowWhen and setPriority are applied only on API level 17 and above.
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(true);
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        boolean voiceSwitch = WorkPreferences.isVoiceSwitch();
        boolean shakeSwitch = WorkPreferences.isShakeSwitch();
        // With both switches off no defaults are set, so the notification neither plays the
        // default sound nor vibrates.
        if (voiceSwitch && shakeSwitch) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (voiceSwitch && !shakeSwitch) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (!voiceSwitch && shakeSwitch) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        //计算等待的时间
        long delay = params.time - System.currentTimeMillis();
        // A time in the past, or an omitted time of 0, gives a negative delay, and clamping it to
        // 0 posts at once. A time 5000 ms ahead gives a 5000 ms delay.
        if (delay <= 0L) {
            delay = 0;
        }

        //延迟发送
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The builder is built here at post time, but setWhen already holds the time taken
                // in handle, so the shown time is the request time.
                mNotificationManager.notify(sNotificationId.getAndIncrement(), builder.build());
                callback.respond(NativeResponse.success());
            }
        }, delay);
    }

    public static class Params {
        public String title;
        public String content;
        public long time;
    }

}

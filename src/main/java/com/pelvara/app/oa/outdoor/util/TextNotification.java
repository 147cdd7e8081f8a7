/*
 * Builds Android notifications from a small NotifyContent holder of title, text, ticker and tap
 * intent. build delegates to buildWithIcon with icon 0, which stands for the app icon, and the
 * builder uses the "wbgcommon" channel. Failures while configuring are printed and skipped. A
 * failure in the final build step is printed and turns the result into null.
 */
package com.pelvara.app.oa.outdoor.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qiyu.wbg.ContextUtil;

//弹窗通知
public class TextNotification {
    /**
     * Keeps only the application context, so a notification object does not hold an Activity
     * alive.
     */
    public TextNotification(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 构建消息提醒
     */
    @Nullable
    public Notification build(NotifyContent notifyContent) {
        return buildWithIcon(notifyContent, 0);
    }

    @Nullable
    public Notification buildWithIcon(NotifyContent content, int smallIcon) {
        if (content == null) {
            return null;
        }
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wbgcommon");
        // A Throwable thrown while configuring is only printed; the builder is still built with
        // whatever settings were applied before the failure.
        try {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            // The expanded big-text style gets a title and body only when both are non-empty, yet
            // the style is attached in every case below.
            if (!TextUtils.isEmpty(content.getTitle()) && !TextUtils.isEmpty(content.getText())) {
                style.setBigContentTitle(content.getTitle())
                        .bigText(content.getText());
            }
            if (!TextUtils.isEmpty(content.getTitle())) {
                builder.setContentTitle(content.getTitle());
            }
            if (!TextUtils.isEmpty(content.getText())) {
                builder.setContentText(content.getText());
            }
            if (!TextUtils.isEmpty(content.getTicker())) {
                builder.setTicker(content.getTicker());
            }
            // 0 means no icon was given and is replaced by ContextUtil.getAppIcon().
            smallIcon = smallIcon == 0 ? ContextUtil.getAppIcon() : smallIcon;
            // The light blinks blue, 1000 ms on and 2000 ms off. setOnlyAlertOnce keeps the sound
            // from replaying when the same notification is reissued, and setAutoCancel dismisses
            // it on tap.
            builder.setSmallIcon(smallIcon)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setLights(Color.BLUE, 1000, 2000)
                    .setStyle(style)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            if (content.getContentIntent() != null) {
                builder.setContentIntent(content.getContentIntent());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


        // A failure here makes the method return null, which is why both build methods are marked
        // @Nullable.
        try {
            notification = builder.build();
        } catch (Exception ex) {
            ex.printStackTrace();
            notification = null;
        }

        return notification;
    }


    /**
     * The three strings start empty rather than null. Setting any of them to null or empty simply
     * skips that part, through the TextUtils.isEmpty checks in buildWithIcon.
     */
    public static class NotifyContent {
        private String title = "";
        private String text = "";
        private String ticker = "";
        private PendingIntent contentIntent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public PendingIntent getContentIntent() {
            return contentIntent;
        }

        public void setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
        }
    }

    private Context context;
}

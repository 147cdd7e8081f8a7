/*
 * Posts Android status-bar notifications for incoming chat messages, chat list updates and other
 * work messages, but only when the user is likely not looking at the app. Each send method first
 * checks that notifications are enabled and that the app is off screen, the screen is off or the
 * keyguard is up. It then builds a title and text and hands them to sendNotification.
 * sendNotification applies the login, message-switch, do-not-disturb, detail-hiding and sound and
 * vibration preferences, then posts on one shared channel. The foreground, screen, keyguard and
 * do-not-disturb helpers log and return false when their calls throw.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.Contact;

import java.util.Calendar;
import java.util.List;

/**
 * The instance holds no fields of its own; the lazily created singleton only gives the instance
 * methods a shared receiver.
 */
public class NotificationAction {

    private static final String TAG = "NotificationAction";

    private NotificationAction() {
    }

    private static NotificationAction notificationAction;

    public static NotificationAction getInstance() {
        if (notificationAction == null)
            notificationAction = new NotificationAction();

        return notificationAction;
    }

    /**
     * 发送消息消息通知
     */
    public void sendMessageNotification(ChatMessage msg) {
        // Each send method repeats this enabled check, so callers need not test it first.
        if (!DeviceUtil.isNotificationEnabled()) {
            return;
        }
        ///系统消息不提示
        if (msg.isSystemStyle()) {
            return;
        }

        Context ctx = App.application;
        // A notification is built only when the app is not on top, the screen is off, or the
        // device is locked. The final post still depends on sendNotification, which separately
        // requires the app not to be on top.
        if (!isApplicationCurrentUse(ctx) || !isScreenOn(ctx) || inKeyguardRestrictedInputMode(ctx)) {
            // The chat record supplies the unread count used for the prefix below and the per-chat
            // notify flag that decides at the end whether anything is posted.
            ChatData chat = ChatListManager.getInstance().getChat(msg.getChatId());
            int unreadnumber = StringUtils.toInt(chat.unread);
            boolean notify = chat.notify;
            String title, content = "";
            // Target types 1 and 11 take the chat's name as the title, or the fixed label 群聊 when
            // the name is empty. Their text is prefixed with the sender's name when that name is
            // known.
            if ("1".equals(msg.targetType) || "11".equals(msg.targetType)) {
                title = !TextUtils.isEmpty(chat.getFullname()) ? chat.getFullname() : "群聊";
                Contact By = Contact.fromId(msg.sourceId);
                if (!TextUtils.isEmpty(By.getFullName())) {
                    content = By.getFullName() + ": " + msg.getText();
                } else {
                    content = msg.getText();
                }
            } else {
                // Other target types use the sender's name as the title and show the message text
                // without a prefix.
                Contact Content = Contact.fromId(msg.sourceId);
                title = Content.getFullName();
                content = msg.getText();
            }
            // With more than one unread message the text gets a count prefix, so 3 unread and the
            // text hello give [3条]hello; a single unread message leaves the text unchanged.
            if (unreadnumber > 1) {
                content = "[" + unreadnumber + "条]" + content;
            }

            // The chat id is passed on only for target types 2, 1 and 11 or source type 7.
            // Otherwise the empty id makes sendNotification open the main screen without message
            // extras.
            String id = "";
            if ("2".equals(msg.targetType) || "1".equals(msg.targetType) || "11".equals(msg.targetType)) {
                id = msg.getChatId();
            }
            // Source type 7 replaces the title with the weimi string resource and resets the text
            // to the bare message, which drops both the sender name and the unread count prefix.
            if ("7".equals(msg.sourceType)) {
                id = msg.getChatId();
                title = ctx.getString(R.string.weimi);
                content = msg.getText();
            }
            if (notify) {
                sendNotification(ctx, title, content, id);
            }
        }
    }

    /**
     * Uses the same gating as sendMessageNotification but takes the title, text and id straight
     * from the chat record. The chat's targetId becomes both the notification id and the click
     * extra.
     */
    public void sendChatNotification(ChatData chatData) {
        if (!DeviceUtil.isNotificationEnabled()) {
            return;
        }

        Application ctx = App.application;
        if (!isApplicationCurrentUse(ctx) || !isScreenOn(ctx) || inKeyguardRestrictedInputMode(ctx)) {
            int unreadnumber = StringUtils.toInt(chatData.unread);
            boolean notify = chatData.notify;
            String title, content = "";
            title = chatData.getFullname();
            content = chatData.getLastMsg();

            String id = chatData.targetId;
            if (unreadnumber > 1) {
                content = "[" + unreadnumber + "条]" + content;
            }
            if (notify) {
                sendNotification(ctx, title, content, id);
            }
        }
    }

    /**
     * 发送消息提示（非IM消息）
     */
    public void sendMsgNotification(Context context, String title, String content) {
        if (!DeviceUtil.isNotificationEnabled()) {
            return;
        }

        if (!isApplicationCurrentUse(context) || !isScreenOn(context) || inKeyguardRestrictedInputMode(context)) {
            // When the reply-notification switch is off, any text containing 评论 or 回复 is dropped;
            // with the switch on, or with empty text, it goes through. These posts always use an
            // empty id, so they carry no message extras.
            if (!WorkPreferences.isAcceptReplyNotificationSwitch() && !TextUtils.isEmpty(content)) {
                if (content.contains("评论") || content.contains("回复")) {//评论回复通知
                    return;
                }
            }
            sendNotification(context, title, content, "");
        }
    }

    /**
     * 消息提示
     */
    public static void sendNotification(Context context, String title, String content, String objectId) {
        if (!DeviceUtil.isNotificationEnabled()) {
            return;
        }
        //程序在后台才发通知
        if (!isApplicationCurrentUse(context) && Account.getInstance().isLogin() && WorkPreferences.isMessageSwitch() && !checkDisturbTime()) {
            // With the detail switch off, both title and text are replaced, so only the generic
            // hidden-content tip is shown.
            if (!WorkPreferences.isShowNotificationDetailSwitch()) {
                content = context.getString(R.string.notification_hide_tip);
                title = "";
            }
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //android 8或以上版本需要将channel先注册再发通知
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("wbgcommon", "默认通知", NotificationManager.IMPORTANCE_HIGH));
            }
            Intent intent = new Intent(context, OAActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing OAActivity and delivers the intent to
            // it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!TextUtils.isEmpty(objectId)) {
                intent.putExtra("objectid", objectId);
                intent.putExtra("type", BaiduPushMessageReceiver.PUSH_TYPE_MESSAGE);
            }
            // The integer derived from objectId serves as the PendingIntent request code and as
            // the notification id in the final notify call. A later post with the same objectId
            // therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, StringUtils.toInt(objectId), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wbgcommon");
            builder.setSmallIcon(ContextUtil.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= 17) {
                //android 4.2以上才有的方法
                builder.setShowWhen(true).setPriority(Notification.PRIORITY_MAX);
            }
            //震动和声音设置
            boolean voiceSwitch = WorkPreferences.isVoiceSwitch(), shakeSwitch = WorkPreferences.isShakeSwitch();
            // Sound and vibration defaults are combined according to the two switches; with both
            // switches off, setDefaults is not called at all.
            if (voiceSwitch && shakeSwitch) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else if (voiceSwitch) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (shakeSwitch) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            manager.notify(StringUtils.toInt(objectId), builder.build());
        }
    }

    /**
     * 检查是否在免打扰时间
     *
     * @return true在免打扰时间,否则非免打扰时间
     */
    private static boolean checkDisturbTime() {
        // Only the hour and minute of the stored start and end times are compared against today's
        // clock. The result stays false, allowing notifications, when do-not-disturb is off or any
        // step throws.
        boolean result = false;
        try {
            if (WorkPreferences.isNoDisturbModelSwitch()) {
                long startTime = WorkPreferences.getNoDisturbStartTime();
                long endTime = WorkPreferences.getNoDisturbEndTime();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startTime);
                Calendar configCalStart = Calendar.getInstance();
                configCalStart.setTimeInMillis(endTime);//结束时间
                Calendar cal1 = Calendar.getInstance();
                // cal1 and cal2 start as today's date carrying the configured start and end hour
                // and minute respectively.
                cal1.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                cal1.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                long nowStartTime = cal1.getTimeInMillis();//当天开始
                Calendar cal2 = Calendar.getInstance();
                cal2.set(Calendar.HOUR_OF_DAY, configCalStart.get(Calendar.HOUR_OF_DAY));
                cal2.set(Calendar.MINUTE, configCalStart.get(Calendar.MINUTE));
                // An overnight window such as 22:00 to 07:00 moves its end to tomorrow, giving
                // today 22:00 to tomorrow 07:00, or before today's end moves its start to yesterday.
                if (startTime > endTime) {//配置开始时间大于配置结束时间
                    // At 05:00 in a 22:00 to 07:00 window, now is before today's 07:00, so the
                    // start becomes yesterday at 22:00 and the check returns true.
                    if (System.currentTimeMillis() < cal2.getTimeInMillis()) {
                        cal1.add(Calendar.DATE, -1);
                        nowStartTime = cal1.getTimeInMillis();
                    } else {
                        cal2.add(Calendar.DATE, 1);
                    }
                }
                long nowEndTime = cal2.getTimeInMillis();//当天结束
                long nowTime = System.currentTimeMillis();
                // Both bounds are exclusive; in a 09:00 to 12:00 window, 10:30 yields true and
                // 13:00 yields false.
                if (nowTime > nowStartTime && nowTime < nowEndTime) {
                    result = true;
                }
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "checkDisturbTime", e);
        }
        return result;
    }

    /**
     * 程序是否在前台运行
     */
    public static boolean isApplicationCurrentUse(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is examined, and its package must match this app's package. Any
            // exception is logged and treated as not being in the foreground.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (!runningTaskInfos.isEmpty()) {
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                if (topActivity != null && context.getPackageName().equals(topActivity.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "isApplicationCurrentUse", e);
        }
        return false;
    }

    /**
     * Returns false when the power service call throws, so callers treat the screen as off and may
     * go on to notify.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PelvaraLog.debug("screen", pm.isScreenOn() + " screen on");
            return pm.isScreenOn();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "isScreenOn", e);
        }
        return false;
    }

    /**
     * A thrown exception yields false, meaning not locked, so callers then rely on the foreground
     * and screen checks.
     */
    public static boolean inKeyguardRestrictedInputMode(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            PelvaraLog.error(TAG, "inKeyguardRestrictedInputMode", e);
        }
        return false;
    }

    /**
     * Removes every notification this app has posted, not only those created here; failures are
     * logged and otherwise ignored.
     */
    public void cacelNotice(Context context) {
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nManager != null) {
                nManager.cancelAll();
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "cacelNotice", e);
        }
    }
}

/*
 * Receives HMS push callbacks. New tokens are passed to BaiduPushMessageReceiver.uploadDeviceToken
 * with the "huawei" type. Incoming messages are parsed as JSON and shown through
 * NotificationAction. Opened or button-clicked notifications are cancelled by their id. Push
 * connection state changes are only logged.
 */
package com.pelvara.app.oa.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;

public class HuaweiMessageReceiver extends PushReceiver {
    private static final String TAG = "HuaweiMessageReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, belongId = " + belongId;
        PelvaraLog.debug(TAG, content);
        // Each token the SDK delivers goes through uploadDeviceToken, which skips the request if
        // this token is already confirmed.
        BaiduPushMessageReceiver.uploadDeviceToken(BaiduPushMessageReceiver.huawei_type,token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The labeled block lets each fallback path break straight to the end without nesting
            // the later steps.
            take:{
                String notifyString =new String(msg, "UTF-8");
                JSONObject jsonOb = new JSONObject(notifyString);
                String title = JsonHelp.getString(jsonOb, "title");
                String desc = JsonHelp.getString(jsonOb, "content");
                String payload = JsonHelp.getString(jsonOb, "payload");
                // A message with no payload, or with a payload that has no "id", becomes a plain
                // notification built from title and content; only a payload with an id reaches
                // sendNotification.
                if(TextUtils.isEmpty(payload)) {
                    NotificationAction.getInstance().sendMsgNotification(context, title, desc);
                    break take;
                }
                String id = JsonHelp.getString(new JSONObject(payload),"id");
                if(TextUtils.isEmpty(id)) {
                    NotificationAction.getInstance().sendMsgNotification(context, title, desc);
                    break take;
                }

                NotificationAction.sendNotification(context,title,desc,id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including when parsing fails and the exception is only
        // printed.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // An id of 0 means the extras held no "pushNotifyId", so nothing is cancelled.
            if(0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "receive extented notification message: " + extras.getString("pushMsg");
            PelvaraLog.debug(TAG, content);
        }
        // super.onEvent runs for every event, including those this method ignores.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            PelvaraLog.debug(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

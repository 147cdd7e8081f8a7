// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.PushReceiver (the broadcast receiver apps extend for
// Huawei push). Reads the broadcasts HMS sends and hands them to the callbacks: a new token
// (ACTION_REGISTRATION, bytes in "device_token"), a pass-through message (ACTION_RECEIVE, bytes in "msg_data"),
// a tapped notification (ACTION_CLICK) and the connection state (ACTION_PUSH_STATE, "push_state").
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_BELONG_ID = "belongId";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        switch (intent.getAction()) {
            case ACTION_REGISTRATION: {
                byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
                if (token != null) {
                    onToken(context, new String(token, Charset.forName("UTF-8")), extras);
                }
                break;
            }
            case ACTION_RECEIVE: {
                byte[] msg = intent.getByteArrayExtra(EXTRA_MSG_DATA);
                if (msg != null) {
                    onPushMsg(context, msg, extras);
                }
                break;
            }
            case ACTION_CLICK:
                // Every click broadcast becomes NOTIFICATION_OPENED in this stub, so it never
                // raises NOTIFICATION_CLICK_BTN or PLUGINRSP. HMS uses those events for
                // notification button taps and plugin responses.
                onEvent(context, Event.NOTIFICATION_OPENED, extras);
                break;
            case ACTION_PUSH_STATE:
                onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}

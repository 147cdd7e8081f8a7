package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the app may post notifications, which the minimized call shows its duration in.
 */
public class NotificationPermissionUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

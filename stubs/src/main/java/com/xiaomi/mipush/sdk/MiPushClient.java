// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (MiPush; needs Xiaomi's push service, which can't be
// had here). No MiPush message ever arrives through this stand-in, so it has posted no notification and clearing
// them leaves nothing to do.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {

    private MiPushClient() {
    }

    /** Removes the notifications MiPush posted for push messages (none here). */
    public static void clearNotification(Context context) {
    }
}

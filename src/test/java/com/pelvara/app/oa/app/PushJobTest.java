/*
 * Drives the app's push receiver with broadcasts sent to this package and checks two outcomes: the
 * registration token is posted to "config/third" once and remembered in preferences, and pushed
 * messages with a usable payload become notifications. Each test gets a fresh SignedInSession,
 * whose stub server records the request bodies the assertions read, and stops it afterwards. Every
 * broadcast is followed by idling the main looper, where receivers run, so their work is done
 * before anything is checked.
 */
package com.pelvara.app.oa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.utils.SimplePrefences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push: the Huawei receiver (as the manifest registers it) uploads its token once and turns pushed messages into notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Setting the package limits delivery to receivers registered by this app, and idling the main
     * looper runs the queued onReceive calls before the caller continues.
     */
    private static void broadcast(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message JSON travels as UTF-8 bytes in the receive action's "msg_data" extra, which is
     * where the receiver reads it.
     */
    private static void push(String json) {
        broadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void deviceTokenIsUploadedOnce() throws Exception {
        broadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)).putExtra("belongId", "9"));
        // The upload runs off the main thread, so the test polls until the per-user flag
        // "tokenUploaded_1" reads "1" instead of checking right after the broadcast.
        assertTrue(SignedInSession.await(() -> "1".equals(SimplePrefences.getPreference("tokenUploaded_1"))));
        JsonObject sent = session.server.get("config/third").getAsJsonObject();
        assertEquals("huawei", sent.get("type").getAsString());
        assertEquals("hw-token-1", sent.get("token").getAsString());
        assertEquals(1, sent.get("enablePush").getAsInt());

        // The same token again is not sent a second time.
        session.put("config/third", "{\"marker\":1}");
        broadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)));
        Thread.sleep(300);   // time enough for an upload to land, were one sent
        shadowOf(Looper.getMainLooper()).idle();
        // The marker survives only if no second upload replaced the recorded body for
        // "config/third", which is how the absence of a repeat request is detected.
        assertTrue(session.server.get("config/third").getAsJsonObject().has("marker"));
    }

    @Test
    public void pushedMessagesBecomeNotifications() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"title\":\"Wang\",\"content\":\"Meeting moved to 3pm\",\"payload\":\"{\\\"id\\\":\\\"42\\\"}\"}");
        push("{\"title\":\"System\",\"content\":\"Weekly report due\"}");
        // A payload that is no JSON shows nothing.
        push("{\"title\":\"Broken\",\"content\":\"x\",\"payload\":\"not json\"}");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Of the three pushes, the message without a payload still shows and the one whose payload
        // does not parse is dropped, leaving two notifications.
        assertEquals(2, shown.size());
        // The notification id 42 is the payload's "id", and the saved content intent reveals both
        // the activity it opens and the "objectid" extra carried over from the payload.
        Intent open = shadowOf(shadowOf(manager).getNotification(42).contentIntent).getSavedIntent();
        assertEquals(OAActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("objectid"));
        assertEquals("Meeting moved to 3pm", shadowOf(manager).getNotification(42).extras.getString(Notification.EXTRA_TEXT));
    }
}

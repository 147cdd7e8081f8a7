/*
 * Drives one chat room through a picture send and three voice recordings, with the test answering
 * as both REST server and IM server. The login JSON points sslHttpApi and upMaster at the session
 * server and mqttUri at a local broker, where a second Paho client subscribed to "messages/add"
 * puts every payload the app publishes into a queue. Each accepted medium is expected to cause a
 * files/qiniu/token request, an upload and then one publish whose nested content holds the token
 * answer's key as id and the server url plus that key as url. press() builds touch events for the
 * voice button, next() waits for the following publish, and shown() lays the list out before its
 * texts are read.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanritor.file.activity.PhotoAlbumActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.convert.Convert;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Chat room gct://chat/chatroom: a picture picked in the album and a held voice recording are shown at once, go to
 * the upload host (Qiniu's form upload, token from files/qiniu/token; the stand-in server keeps the file) and then
 * out over the IM connection as "messages/add" carrying the uploaded file's id and url. 语音 is held down to record;
 * a recording under a second is "too short": the dialog says so, and one slid off the button is cancelled; neither is
 * uploaded or sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobTest {
    @Test
    public void sendsPictureAndVoiceThroughUploadAndIm() throws Exception {
        // Robolectric's shadow reports external storage as mounted from here on, so any check of
        // Environment.getExternalStorageState in the app sees MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedInSession session = new SignedInSession();
        int port = SignedInSession.startBroker();
        String broker = "tcp://127.0.0.1:" + port;
        // A second client on the same broker answers as the IM server; MemoryPersistence keeps its
        // state in memory only, and it is connected only after login().
        MqttClient server = new MqttClient(broker, "im-server", new MemoryPersistence());
        try {
            // the login answer carries the IM broker and the upload host
            Account.getInstance().update(Convert.fromJson("{\"profile\":{\"id\":\"7\",\"access_token\":\"token-1\","
                    + "\"fullname\":\"Li Lei\",\"organization\":{\"id\":\"3\"}},\"settings\":{\"sslHttpApi\":\""
                    + session.server.url() + "\",\"upMaster\":\"" + session.server.url() + "\",\"mqttUri\":\"" + broker
                    + "\",\"sslMqttUri\":\"" + broker + "\"}}", Profile.class));
            Account.getInstance().login(RuntimeEnvironment.getApplication());
            // Paho calls the subscription listener on its own thread, so payloads reach the test
            // thread through a blocking queue.
            final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
            server.connect();
            server.subscribe("messages/add", (topic, message) -> sent.add(new String(message.getPayload(), "UTF-8")));
            assertTrue(SignedInSession.await(() -> MQTTAction.getMQTTActionInstance().isMqttConnect()));

            // The upload token is "ak:sign:" followed by a URL-safe, unwrapped Base64 of a JSON
            // policy; the same policy is reused for the voice token further down.
            String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-chat\",\"deadline\":4102444800}"
                    .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
            // The key in this answer, chat/7/p1.jpg, is what the picture's published message must
            // carry as id, with the server url plus the key as url.
            session.put("files/qiniu/token", "{\"key\":\"chat/7/p1.jpg\",\"uptoken\":\"ak:sign:" + policy + "\"}");
            session.put("chats/202/messages/history", "{\"items\":["
                    + "{\"id\":\"31\",\"uuid\":\"u31\",\"createdAt\":\"1700000000000\",\"sourceId\":\"202\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"send the plan\\\"}\"},"
                    + "{\"id\":\"32\",\"uuid\":\"u32\",\"createdAt\":\"1700000060000\",\"sourceId\":\"7\",\"targetId\":\"202\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"one moment\\\"}\"}]}");
            Activity room = SignedInSession.open("gct://chat/chatroom?id=202&type=2&title=Bob");
            assertEquals(ChatMessageActivity.class, room.getClass());
            final ListView list = (ListView) room.findViewById(R.id.chat_listview);
            assertTrue(SignedInSession.await(() -> shown(list).contains("send the plan") && shown(list).contains("one moment")));
            // The row count after the two history messages; each sent item must add exactly one
            // row, giving before + 1 and later before + 2.
            int before = list.getAdapter().getCount();

            // the picture button opens the album; the album hands back the picked picture's path
            room.findViewById(R.id.chat_image).performClick();
            // The click only starts PhotoAlbumActivity for a result; the test takes that intent
            // from the shadow instead of running the album.
            Intent album = shadowOf(room).getNextStartedActivityForResult().intent;
            assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(picture.getAbsolutePath());
            // The album's answer is replayed as RESULT_OK with the absolute path in the "pathList"
            // string-array extra, after which an upload and a publish are expected.
            shadowOf(room).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
            JSONObject image = next(sent);
            assertEquals("messages/add", image.getString("action"));
            assertEquals("202", image.getJSONObject("content").getString("targetId"));
            assertEquals("1", image.getJSONObject("content").getString("contentType"));
            JSONObject imageContent = new JSONObject(image.getJSONObject("content").getString("content"));
            assertEquals("chat/7/p1.jpg", imageContent.getString("id"));
            assertEquals(session.server.url() + "chat/7/p1.jpg", imageContent.getString("url"));
            // session.server.get gives what the server kept for files/qiniu/token; its fileName
            // must be plan.jpg, the base name and not the cache path.
            assertEquals("plan.jpg", session.server.get("files/qiniu/token").getAsJsonObject().get("fileName").getAsString());
            assertEquals(before + 1, list.getAdapter().getCount());

            // 语音 is held to record; let go at once: too short, nothing uploaded or sent
            session.put("files/qiniu/token", "{\"key\":\"chat/7/v1.mp3\",\"uptoken\":\"ak:sign:" + policy + "\"}");
            View voiceButton = room.findViewById(R.id.chat_voice);
            press(voiceButton, MotionEvent.ACTION_DOWN, 0);
            final Dialog tooShort = ShadowDialog.getLatestDialog();
            assertTrue(tooShort.isShowing());
            // Lifted about 16 ms after the press (the idle in press()), so this recording lasts
            // well under a second.
            press(voiceButton, MotionEvent.ACTION_UP, 0);
            assertEquals(View.VISIBLE, tooShort.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
            // The too-short dialog closes by itself after a while, so the test waits instead of
            // asserting at once.
            assertTrue(SignedInSession.await(() -> !tooShort.isShowing()));

            // held for over a second, then slid off the button and let go: cancelled
            press(voiceButton, MotionEvent.ACTION_DOWN, 0);
            Dialog slidOff = ShadowDialog.getLatestDialog();
            assertTrue(slidOff != tooShort && slidOff.isShowing());
            // 1100 ms is past the one-second limit, so this recording is not too short and is
            // dropped only because of the slide.
            Thread.sleep(1100);
            // A dy of minus three button heights puts the finger well above the button's middle,
            // outside it, which shows the cancel hint.
            press(voiceButton, MotionEvent.ACTION_MOVE, -3 * voiceButton.getHeight());
            assertEquals(View.VISIBLE, slidOff.findViewById(R.id.voice_rcd_hint_cancel_area).getVisibility());
            press(voiceButton, MotionEvent.ACTION_UP, -3 * voiceButton.getHeight());
            assertFalse(slidOff.isShowing());
            assertEquals(before + 1, list.getAdapter().getCount());

            // held for two seconds, then let go
            press(voiceButton, MotionEvent.ACTION_DOWN, 0);
            Dialog recording = ShadowDialog.getLatestDialog();
            assertTrue(recording != slidOff && recording.isShowing());
            // Holding for two seconds is what gives the published duration "2" below.
            Thread.sleep(2000);
            press(voiceButton, MotionEvent.ACTION_UP, 0);
            assertFalse(recording.isShowing());
            JSONObject voice = next(sent);
            assertEquals("2", voice.getJSONObject("content").getString("contentType"));
            JSONObject voiceContent = new JSONObject(voice.getJSONObject("content").getString("content"));
            assertEquals("chat/7/v1.mp3", voiceContent.getString("id"));
            assertEquals(session.server.url() + "chat/7/v1.mp3", voiceContent.getString("url"));
            assertEquals("2", voiceContent.getString("duration"));
            assertTrue(sent.isEmpty()); // the short and the cancelled recordings sent nothing
            assertEquals(before + 2, list.getAdapter().getCount());
        } finally {
            // Clean-up order: the server-side client disconnects only if it got connected, then
            // the app's IM client, then the session, and last the chat database is released so
            // later tests start without these messages.
            if (server.isConnected()) server.disconnect();
            MQTTAction.getMQTTActionInstance().disConnect();
            session.stop();
            com.pelvara.app.oa.chat.db.ChatHelper.release();
        }
    }

    /** A finger on a button: at its middle, dy pixels below, sent into its window from the top. */
    private static void press(View button, int action, float dy) {
        // Each event first gives the main looper 16 ms, so pending layout and dialog work runs
        // before the button's position is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(button.isShown() && button.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x is the button's horizontal centre and y its
        // vertical centre plus dy, in window coordinates, e.g. a 100 px tall button at y 1700 with
        // dy -300 gives 1750 - 300 = 1450.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f + dy, 0);
        // Going through the root view lets normal touch dispatch pick the target, so after
        // ACTION_DOWN the button keeps getting the move and up events even when the finger is slid
        // off it.
        button.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The next message the app published on "messages/add", running the main looper while it is uploaded. */
    private static JSONObject next(BlockingQueue<String> sent) throws Exception {
        String payload = null;
        // At most 60 rounds, each calling await with an always-true condition and then polling 100
        // ms, so about six seconds pass before assertNotNull fails.
        for (int i = 0; i < 60 && payload == null; i++) {
            SignedInSession.await(() -> true);
            payload = sent.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("nothing published on messages/add", payload);
        return new JSONObject(payload);
    }

    private static List<String> shown(ListView list) {
        // Both specs 0 mean UNSPECIFIED; the layout to 1080 by 1920 creates the visible rows so
        // their texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }
}

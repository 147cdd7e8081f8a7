package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.convert.Convert;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Chat room gct://chat/chatroom: the history page of an empty chat comes from the server; a text goes out over the IM
 * connection (mosquitto on loopback) as "messages/add", one arriving on the user's topic is shown; a blank text is
 * not sent.
 * IM history (a picture tapped in the room, then "all pictures" of its preview): the chat's pictures from the
 * server's history, newest first under "本周"; texts and a picture without a resource id are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageJobTest {
    @Test
    public void sendsAndReceivesTextOverIm() throws Exception {
        SignedInSession session = new SignedInSession();
        int port = SignedInSession.startBroker();
        String broker = "tcp://127.0.0.1:" + port;
        // A second client on the broker answers as the IM server: it watches "messages/add" for
        // what the app publishes and publishes replies itself.
        MqttClient server = new MqttClient(broker, "im-server", new MemoryPersistence());
        try {
            // the login answer carries the IM broker; login() starts the IM connection
            Account.getInstance().update(Convert.fromJson("{\"profile\":{\"id\":\"7\",\"access_token\":\"token-1\","
                    + "\"fullname\":\"Li Lei\",\"organization\":{\"id\":\"3\"}},\"settings\":{\"sslHttpApi\":\""
                    + session.server.url() + "\",\"mqttUri\":\"" + broker + "\",\"sslMqttUri\":\"" + broker + "\"}}",
                    Profile.class));
            Account.getInstance().login(RuntimeEnvironment.getApplication());
            final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
            server.connect();
            server.subscribe("messages/add", (topic, message) -> sent.add(new String(message.getPayload(), "UTF-8")));
            assertTrue(SignedInSession.await(() -> MQTTAction.getMQTTActionInstance().isMqttConnect()));

            // Message 11 goes from chat 201 to user 7 and message 12 the other way 60000 ms, one
            // minute, later; each content is itself a JSON string with type 0 and a text.
            session.put("chats/201/messages/history", "{\"items\":["
                    + "{\"id\":\"11\",\"uuid\":\"u11\",\"createdAt\":\"1700000000000\",\"sourceId\":\"201\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"morning\\\"}\"},"
                    + "{\"id\":\"12\",\"uuid\":\"u12\",\"createdAt\":\"1700000060000\",\"sourceId\":\"7\",\"targetId\":\"201\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"hello Ann\\\"}\"}]}");
            Activity screen = SignedInSession.open("gct://chat/chatroom?id=201&type=2&title=Ann");
            assertEquals(ChatMessageActivity.class, screen.getClass());
            final ListView list = (ListView) screen.findViewById(R.id.chat_listview);
            // At least 3 rows: the two history messages plus the adapter's trailing row counted
            // below.
            assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() >= 3));
            assertTrue(shown(list).toString(), shown(list).contains("morning") && shown(list).contains("hello Ann"));

            // a blank text: a toast, nothing published
            EditText input = (EditText) screen.findViewById(R.id.chat_input);
            input.setText("   ");
            screen.findViewById(R.id.chat_send).performClick();
            assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
            assertEquals(3, list.getAdapter().getCount()); // two messages and the adapter's trailing row

            input.setText("see you at 3");
            screen.findViewById(R.id.chat_send).performClick();
            String payload = null;
            // Up to 50 rounds of letting the main looper run and polling 100 ms for the publish.
            for (int i = 0; i < 50 && payload == null; i++) {
                SignedInSession.await(() -> true);
                payload = sent.poll(100, TimeUnit.MILLISECONDS);
            }
            // String.valueOf turns a missing payload into "null", which new JSONObject rejects
            // with a JSONException rather than a NullPointerException.
            JSONObject out = new JSONObject(String.valueOf(payload));
            assertEquals("messages/add", out.getString("action"));
            assertEquals("201", out.getJSONObject("content").getString("targetId"));
            // The outer content's content field is a JSON string, parsed a second time to reach
            // the text.
            assertEquals("see you at 3", new JSONObject(out.getJSONObject("content").getString("content")).getString("text"));
            // The poll took the one payload out, so an empty queue means the send published
            // exactly once.
            assertTrue(sent.isEmpty());
            assertEquals("", input.getText().toString());

            // Ann's answer arrives on the user's topic
            server.publish("u/7", new MqttMessage(("{\"action\":\"messages/add\",\"content\":{\"id\":\"13\",\"uuid\":\"u13\","
                    + "\"createdAt\":\"" + System.currentTimeMillis() + "\",\"sourceId\":\"201\",\"targetId\":\"7\",\"targetType\":\"2\","
                    + "\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"fine by me\\\"}\"}}").getBytes("UTF-8")));
            assertTrue(SignedInSession.await(() -> shown(list).contains("fine by me")));
            assertTrue(shown(list).toString(), shown(list).contains("see you at 3"));
            // 5 rows: two history messages, the sent text, the received one and the trailing row.
            assertEquals(5, list.getAdapter().getCount());
        } finally {
            if (server.isConnected()) server.disconnect();
            MQTTAction.getMQTTActionInstance().disConnect();
            session.stop();
        }
    }

    @Test
    public void picturesOfTheChatOpenItsPictureHistory() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // Timestamps are 40, 30, 20 and 10 seconds before now, so the messages are recent
            // enough for the current-week group and their order by time is known.
            long now = System.currentTimeMillis();
            // two pictures, a text, and a picture whose upload never finished (no resource id): it is left out
            session.put("chats/201/messages/history", "{\"items\":["
                    + "{\"id\":\"21\",\"uuid\":\"u21\",\"createdAt\":\"" + (now - 40000) + "\",\"sourceId\":\"201\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"1\",\"content\":\"{\\\"type\\\":\\\"1\\\",\\\"id\\\":\\\"img-a\\\",\\\"width\\\":\\\"100\\\",\\\"height\\\":\\\"80\\\"}\"},"
                    + "{\"id\":\"22\",\"uuid\":\"u22\",\"createdAt\":\"" + (now - 30000) + "\",\"sourceId\":\"7\",\"targetId\":\"201\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"nice view\\\"}\"},"
                    + "{\"id\":\"23\",\"uuid\":\"u23\",\"createdAt\":\"" + (now - 20000) + "\",\"sourceId\":\"201\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"1\",\"content\":\"{\\\"type\\\":\\\"1\\\",\\\"width\\\":\\\"100\\\",\\\"height\\\":\\\"80\\\"}\"},"
                    + "{\"id\":\"24\",\"uuid\":\"u24\",\"createdAt\":\"" + (now - 10000) + "\",\"sourceId\":\"201\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"1\",\"content\":\"{\\\"type\\\":\\\"1\\\",\\\"id\\\":\\\"img-b\\\",\\\"width\\\":\\\"90\\\",\\\"height\\\":\\\"60\\\"}\"}]}");
            Activity room = SignedInSession.open("gct://chat/chatroom?id=201&type=2&title=Ann");
            final ListView list = (ListView) room.findViewById(R.id.chat_listview);
            assertTrue(SignedInSession.await(() -> shown(list).contains("nice view")));
            // a tap on a picture previews the chat's pictures, with "all pictures" offered
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.pelvara.app.oa.chat.model.ChatMessage && "img-a".equals(((com.pelvara.app.oa.chat.model.ChatMessage) item).getResId())) {
                    list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.layout_chat_content).performClick();
                }
            }
            Activity preview = SignedInSession.launch(shadowOf(room).getNextStartedActivity());
            assertEquals(com.pelvara.app.oa.file.activity.ScanImagesActivity.class, preview.getClass());
            preview.findViewById(R.id.imgScanAll).performClick();
            android.content.Intent all = shadowOf(preview).getNextStartedActivity();
            assertEquals(ScanImHistoryActivity.class.getName(), all.getComponent().getClassName());

            // the first page goes out as the screen is made; the server has nothing older than it
            org.robolectric.android.controller.ActivityController<ScanImHistoryActivity> controller =
                    org.robolectric.Robolectric.buildActivity(ScanImHistoryActivity.class, all).create();
            okhttp3.Dispatcher calls = com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher();
            // Waits up to 250 × 20 ms = 5 s until the OkHttp dispatcher has no running or queued
            // call, so the first page has come back with the four primed items before the answer
            // is replaced.
            for (int i = 0; i < 250 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) Thread.sleep(20);
            // Any later, older page now gets an empty list, so the grid holds only pictures from
            // the first answer.
            session.put("chats/201/messages/history", "{\"items\":[]}");
            final ScanImHistoryActivity history = controller.start().resume().visible().get();
            final android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) history.findViewById(R.id.recycler_view);
            // The text with the count 2 shows that img-a and img-b were kept while the text and
            // the picture without an id were not.
            assertTrue(SignedInSession.await(() -> texts(grid).contains("共2张图片")));
            // one group (this week), the two pictures, the footer
            assertEquals(4, grid.getAdapter().getItemCount());
            assertTrue(texts(grid).toString(), texts(grid).contains("本周"));
            com.pelvara.app.oa.chat.view.ImgScanAdapter adapter = (com.pelvara.app.oa.chat.view.ImgScanAdapter) grid.getAdapter();
            // img-b, 10 seconds old, comes before img-a, 40 seconds old: newest first.
            assertEquals("img-b", adapter.getImgItem(1).imgId);
            assertEquals("img-a", adapter.getImgItem(2).imgId);
        } finally {
            session.stop();
            // the chat database closed as at logout, so the next test starts without these messages
            com.pelvara.app.oa.chat.db.ChatHelper.release();
        }
    }

    private static List<String> texts(android.view.View view) {
        // Exact specs of 1080 by 3000 give a tall viewport so every grid item or card is laid out
        // and its text can be read.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(view);
    }

    /**
     * The qualifiers give a 360 by 640 dp screen at xhdpi, 720 by 1280 pixels, in which the card
     * is laid out and tapped.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTapOnACardOpensItsAnnouncement() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // One message of content type 16 whose content carries id a1, title Office move and
            // objectType 104; its card must show the title and open the announcement.
            session.put("chats/202/messages/history", "{\"items\":[{\"id\":\"31\",\"uuid\":\"u31\",\"createdAt\":\"" + System.currentTimeMillis()
                    + "\",\"sourceId\":\"202\",\"targetId\":\"7\",\"targetType\":\"2\",\"contentType\":\"16\","
                    + "\"content\":\"{\\\"type\\\":\\\"16\\\",\\\"id\\\":\\\"a1\\\",\\\"title\\\":\\\"Office move\\\",\\\"objectType\\\":\\\"104\\\"}\"}]}");
            Activity room = SignedInSession.open("gct://chat/chatroom?id=202&type=2&title=Bob");
            final ListView list = (ListView) room.findViewById(R.id.chat_listview);
            // One-element arrays let the await lambdas store the found view and intent, since
            // captured locals must be effectively final.
            android.view.View[] card = new android.view.View[1];
            // The room's text is the failure message; the card is looked up in the whole decor
            // view and must be shown and contain the title.
            assertTrue(SignedInSession.text(room), SignedInSession.await(() -> (card[0] = room.getWindow().getDecorView().findViewById(R.id.cardMessageView)) != null
                    && card[0].isShown() && SignedInSession.texts(card[0]).contains("Office move")));
            SignedInSession.tap(card[0]);
            android.content.Intent[] next = new android.content.Intent[1];
            // The detail screen may be started through the room or through the application
            // context, so both shadows are checked on each round.
            assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(room).getNextStartedActivity()) != null
                    || (next[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertEquals(com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            session.stop();
        }
    }

    private static List<String> shown(ListView list) {
        // UNSPECIFIED specs, then a 1080 by 1920 layout, so the visible rows exist before texts()
        // reads them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }
}

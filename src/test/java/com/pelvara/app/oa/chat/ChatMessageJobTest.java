package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageJobTest {
    @Test
    public void sendsAndReceivesTextOverIm() throws Exception {
        SignedInSession session = new SignedInSession();
        int port = SignedInSession.startBroker();
        String broker = "tcp://127.0.0.1:" + port;
        MqttClient server = new MqttClient(broker, "im-server", new MemoryPersistence());
        try {
            // the login answer carries the IM broker; login() starts the IM connection
            Account.getInstance().update(Convert.fromJson3("{\"profile\":{\"id\":\"7\",\"access_token\":\"token-1\","
                    + "\"fullname\":\"Li Lei\",\"organization\":{\"id\":\"3\"}},\"settings\":{\"sslHttpApi\":\""
                    + session.server.url() + "\",\"mqttUri\":\"" + broker + "\",\"sslMqttUri\":\"" + broker + "\"}}",
                    Profile.class));
            Account.getInstance().login(RuntimeEnvironment.getApplication());
            final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
            server.connect();
            server.subscribe("messages/add", (topic, message) -> sent.add(new String(message.getPayload(), "UTF-8")));
            assertTrue(SignedInSession.await(() -> MQTTAction.getMQTTActionInstance().isMqttConnect()));

            session.put("chats/201/messages/history", "{\"items\":["
                    + "{\"id\":\"11\",\"uuid\":\"u11\",\"createdAt\":\"1700000000000\",\"sourceId\":\"201\",\"targetId\":\"7\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"morning\\\"}\"},"
                    + "{\"id\":\"12\",\"uuid\":\"u12\",\"createdAt\":\"1700000060000\",\"sourceId\":\"7\",\"targetId\":\"201\","
                    + "\"targetType\":\"2\",\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"hello Ann\\\"}\"}]}");
            Activity screen = SignedInSession.open("gct://chat/chatroom?id=201&type=2&title=Ann");
            assertEquals(ChatMessageActivity.class, screen.getClass());
            final ListView list = (ListView) screen.findViewById(R.id.chat_listview);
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
            for (int i = 0; i < 50 && payload == null; i++) {
                SignedInSession.await(() -> true);
                payload = sent.poll(100, TimeUnit.MILLISECONDS);
            }
            JSONObject out = new JSONObject(String.valueOf(payload));
            assertEquals("messages/add", out.getString("action"));
            assertEquals("201", out.getJSONObject("content").getString("targetId"));
            assertEquals("see you at 3", new JSONObject(out.getJSONObject("content").getString("content")).getString("text"));
            assertTrue(sent.isEmpty());
            assertEquals("", input.getText().toString());

            // Ann's answer arrives on the user's topic
            server.publish("u/7", new MqttMessage(("{\"action\":\"messages/add\",\"content\":{\"id\":\"13\",\"uuid\":\"u13\","
                    + "\"createdAt\":\"" + System.currentTimeMillis() + "\",\"sourceId\":\"201\",\"targetId\":\"7\",\"targetType\":\"2\","
                    + "\"contentType\":\"0\",\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"fine by me\\\"}\"}}").getBytes("UTF-8")));
            assertTrue(SignedInSession.await(() -> shown(list).contains("fine by me")));
            assertTrue(shown(list).toString(), shown(list).contains("see you at 3"));
            assertEquals(5, list.getAdapter().getCount());
        } finally {
            if (server.isConnected()) server.disconnect();
            MQTTAction.getMQTTActionInstance().disConnect();
            session.stop();
        }
    }

    private static List<String> shown(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }
}

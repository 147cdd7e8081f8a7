package com.pelvara.app.oa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.lib.account.model.Account;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** IM connection: MQTTService connects to the broker the account names, subscribes to the user's topic and stores what arrives. */
@RunWith(RobolectricTestRunner.class)
public class MQTTServiceJobTest {
    private SignedInSession session;
    private MqttClient server;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.disconnect();
        session.stop();
    }

    private void publish(String payload) throws Exception {
        server.publish("u/7", payload.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    private static String message(String id, String text) {
        return "{\"action\":\"messages/add\",\"content\":{\"id\":\"" + id + "\",\"uuid\":\"uu-" + id + "\",\"createdAt\":\"1700000000000\","
                + "\"sourceId\":\"8\",\"sourceType\":\"2\",\"targetId\":\"7\",\"targetType\":\"2\",\"contentType\":\"1\","
                + "\"content\":\"{\\\"text\\\":\\\"" + text + "\\\"}\"}}";
    }

    @Test
    public void connectsAndStoresArrivingMessages() throws Exception {
        int port = SignedInSession.startBroker();
        Account.getInstance().setMqttUri("tcp://127.0.0.1:" + port);   // as the login answer's settings would
        Robolectric.buildService(MQTTService.class).create().startCommand(0, 1);
        MQTTAction action = MQTTAction.getMQTTActionInstance();
        // the service's thread marks the status connected just after the client connects
        assertTrue(SignedInSession.await(() -> action.isMqttConnect() && action.getConnectStatus() == MQTTAction.MQTT_CONNECTED));
        assertEquals("tcp://127.0.0.1:" + port, action.getServerUri());
        assertEquals(MQTTAction.MQTT_CONNECTED, action.getConnectStatus());

        server = new MqttClient("tcp://127.0.0.1:" + port, "server-side", new MemoryPersistence());
        server.connect();
        ChatMessageManager messages = ChatMessageManager.getInstance();
        // The app subscribes just after connecting: the first message is sent until it is seen (repeats are stored once).
        assertTrue(SignedInSession.await(() -> {
            try {
                publish(message("m-1", "Lunch at noon?"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return messages.getByMessageId("m-1") != null;
        }));
        // A payload that is no JSON is dropped; the connection stays and later messages still arrive.
        publish("not json");
        publish(message("m-2", "Room 301"));
        assertTrue(SignedInSession.await(() -> messages.getByMessageId("m-2") != null));
        assertEquals("Room 301", messages.getByMessageId("m-2").chatContent.text);
        assertEquals("8", messages.getByMessageId("m-1").getChatId());
        assertTrue(action.isMqttConnect());
    }
}

package com.pelvara.app.oa.app;

import android.text.TextUtils;

import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * Receives what the MQTT broker delivers on the user's topic "u/&lt;userId&gt;". Each payload is the
 * envelope {"action":..., "content":{...}} that MQTTAction also sends:
 * "messages/add" is a chat message (our own echoed message marks the local copy as sent),
 * "messages/error" reports a refused message, and any other action carrying a message
 * (cancel, update, warn) replaces the stored one.
 */
class PushCallback implements MqttCallback {

    @Override
    public void connectionLost(Throwable cause) {
        PelvaraLog.error("MQTT", "connectionLost", cause);
        // Announce the new status; the MQTT service timer and connectCheck reconnect.
        EventBus.getDefault().post(OnMsgSyncChanged.getInst());
        MQTTAction.getMQTTActionInstance().connectCheck();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String payload = new String(message.getPayload(), Charset.forName("UTF-8"));
        PelvaraLog.debug("[MQTTAction]ReceiveMsg", payload);
        JSONObject event;
        try {
            event = new JSONObject(payload);
        } catch (Exception e) {
            PelvaraLog.error("MQTT", "bad payload on " + topic, e);
            return;
        }
        String action = JsonHelp.getString(event, "action");
        ChatMessageManager manager = ChatMessageManager.getInstance();
        if ("messages/error".equals(action)) {
            manager.onMessageError(event);
            return;
        }
        if ("messages/add".equals(action)) {
            ChatMessage chatMessage = ChatMessage.builder(JsonHelp.getJSONObject(event, "content"));
            if (chatMessage == null) {
                return;
            }
            // The server sends our own message back with its id: the local copy is then sent.
            if (chatMessage.isFromMe() && !TextUtils.isEmpty(chatMessage.uuid)
                    && manager.getByMessageId(chatMessage.uuid) != null) {
                manager.markSent(chatMessage.uuid, chatMessage.id, chatMessage.createdAt);
                EventBus.getDefault().post(OnMsgChanged.getInst());
                return;
            }
            manager.onMessageReceived(chatMessage);
            return;
        }
        if (JsonHelp.getJSONObject(event, "content") != null) {
            manager.onRemoteMessage(event);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}

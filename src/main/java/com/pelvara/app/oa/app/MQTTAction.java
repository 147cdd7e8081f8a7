/*
 * Manages a single MQTT connection for chat. getMQTTActionInstance returns the one shared
 * instance. initConnect checks login, connects under a lock, subscribes to the user's "u/<userId>"
 * topic and syncs the chat list. The send and cancel methods publish on background threads, and
 * sendMessage and cancelMessage reconnect on demand first. Each connection state change posts
 * OnMsgSyncChanged on EventBus. The client id and the send topic are kept in SecurePref so they
 * persist.
 */
package com.pelvara.app.oa.app;

import android.text.TextUtils;

import bolts.Task;

import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class MQTTAction {
    /**
     * Connection states stored in mnConnectStatus and reported through getConnectStatus.
     */
    public static final int MQTT_UNCONNECT = 0;
    public static final int MQTT_CONNECTING = 1;
    public static final int MQTT_CONNECTED = 2;

    private static final String MQTT_SEND_TOPIC = "mqtt_send_topic";
    private static final String MQTT_CLIENT_ID = "mqtt_client_id";

    private volatile MqttClient mqttClient = null;
    private static volatile MQTTAction mqttAction = null;
    /**
     * mnConnectStatus tracks the current connection phase, and mbLastSuccess records whether the
     * last connect attempt succeeded.
     */
    private int mnConnectStatus = MQTT_UNCONNECT;
    private boolean mbLastSuccess = true;
    private final Object mConnectLock = new Object();

    private MQTTAction() {

    }


    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static MQTTAction getMQTTActionInstance() {
        if (mqttAction == null) {
            synchronized (MQTTAction.class) {
                if (mqttAction == null) mqttAction = new MQTTAction();
            }
        }
        return mqttAction;
    }

    public boolean initConnect() {
        if (!Account.getInstance().isLogin()) {
            return false;
        }
        // The lock serialises connect so concurrent callers, such as sendMessage and connectCheck,
        // do not build and connect two clients.
        synchronized (mConnectLock) {
            if (!connect()) {
                return false;
            }
        }
        // Subscribing and syncing also run when connect returned true without connecting because
        // credentials were missing; subscribe does nothing then, since it checks for a live
        // connection first.
        String topic = "u/" + Account.getInstance().getUserId();
        subscribe(topic);
        final ChatListManager chatListManager = ChatListManager.getInstance();
        chatListManager.sync();
        return true;

    }

    //连接
    private boolean connect() {
        // Returns true without connecting when already connected or when the user id or access
        // token is missing.
        if (isMqttConnect() || !Account.getInstance().isLogin()
                || TextUtils.isEmpty(Account.getInstance().getUserId())
                || TextUtils.isEmpty(Account.getInstance().getAccessToken())) {
            return true;
        }
        mnConnectStatus = MQTT_CONNECTING;
        // Posted before the attempt, and again in the finally block, so listeners see CONNECTING
        // and then the outcome.
        EventBus.getDefault().post(OnMsgSyncChanged.getInst());
        String clientId = getMqttClientId();
        // A new random id is generated only when none is stored; any existing client is dropped so
        // one is built with the new id.
        if (TextUtils.isEmpty(clientId)) {
            mqttClient = null;
            clientId = UUID.randomUUID().toString();
            setMqttClientId(clientId);
        }

        if (clientId.length() > 22) {
            // For a 36-character UUID, length minus 23 is 13, so substring(13) keeps its last 23
            // characters.
            clientId = clientId.substring(clientId.length() - 23);
        }
        try {
            final String serverUri = Account.getInstance().getMqttUri();
            if (mqttClient == null) {
                PelvaraLog.error("MQTT", "ServerUri:" + serverUri);
                synchronized (this) {
                    mqttClient = new MqttClient(serverUri, clientId, new MemoryPersistence());
                }
            }
            final MqttConnectOptions options = new MqttConnectOptions();
            // Clean session means the broker keeps no subscriptions between connections, which is
            // why initConnect subscribes after every connect. Keep-alive is 20 s and the
            // connection timeout is 10 s; the access token serves as the password.
            options.setCleanSession(true);
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(10);
            options.setUserName(Account.getInstance().getUserId());
            options.setPassword(Account.getInstance().getAccessToken().toCharArray());

            mqttClient.setCallback(new PushCallback());
            mqttClient.connect(options);
            mnConnectStatus = MQTT_CONNECTED;
            mbLastSuccess = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // mbLastSuccess is set to false so getConnectStatus reports UNCONNECT; the client is
            // closed and dropped so the next attempt builds a new one.
            mnConnectStatus = MQTT_UNCONNECT;
            mbLastSuccess = false;
            synchronized (this) {
                if (mqttClient != null) {
                    try {
                        mqttClient.close();
                    } catch (MqttException ignored) {
                    }
                }
                mqttClient = null;
            }
        } finally {
            EventBus.getDefault().post(OnMsgSyncChanged.getInst());
        }
        return false;
    }

    //订阅
    private void subscribe(String topic) {
        try {
            if (isMqttConnect()) {
                // Subscribes at QoS 0; failures are only logged.
                mqttClient.subscribe(topic, 0);
            }
        } catch (Exception e) {
            PelvaraLog.verbose("MQTTDebug", "subscribe_fail!!!");
        }
    }

    public void disConnect() {
        // Runs on a background thread. The client is closed and cleared only if it is connected,
        // but the status is set to UNCONNECT and the event is posted in every case.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                if (isMqttConnect()) {
                    try {
                        mqttClient.disconnect(0L);
                        mqttClient.close();
                        synchronized (this) {
                            mqttClient = null;
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
                mnConnectStatus = MQTT_UNCONNECT;
                EventBus.getDefault().post(OnMsgSyncChanged.getInst());
                return null;
            }
        });
    }

    //send agora message
    public void sendAgoraMessage(final String topic, final String msg) {
        // Publishes only if already connected, with no reconnect attempt; otherwise the message is
        // dropped.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    if (isMqttConnect()) {
                        MqttTopic mqttTopic = mqttClient.getTopic(topic);
                        MqttMessage message = new MqttMessage(String.valueOf(msg).getBytes());
                        mqttTopic.publish(message);
                        PelvaraLog.debug("[MQTTAction]SendMsg", msg);
                    }
                } catch (Exception e) {
                    PelvaraLog.verbose("MQTTAction", "sendmessageexception");
                }
                return null;
            }
        });
    }
    //发送信息
    public void sendMessage(final String msg) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Uses the stored send topic, or "messages/add" if none is stored; if the
                    // reconnect fails, nothing is published.
                    String topic = getMqttSendTopic();
                    if ( TextUtils.isEmpty(topic) ) {
                        topic = "messages/add";
                    }
                    if (isMqttConnect() || initConnect()) {
                        MqttTopic mqttTopic = mqttClient.getTopic(topic);
                        MqttMessage message = new MqttMessage(String.valueOf(msg).getBytes());
                        mqttTopic.publish(message);
                        PelvaraLog.debug("[MQTTAction]SendMsg", msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });


    }

    public void cancelMessage(String id) {
        // Builds {"action":"messages/cancel","content":{"id":id,"deviceId":...}} and encodes it as
        // UTF-8 before switching threads; it is published to "messages/service".
        JSONObject cancel = new JSONObject();
        JsonHelp.putObject(cancel, "action", "messages/cancel");
        JSONObject cancelContent = new JSONObject();
        JsonHelp.putObject(cancelContent, "id", id);
        JsonHelp.putObject(cancelContent, "deviceId", SecurePref.getInstance().getDeviceId());
        JsonHelp.putObject(cancel, "content", cancelContent);
        final byte[] bytes = cancel.toString().getBytes(Charset.forName("UTF-8"));
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                        if (isMqttConnect() || initConnect()) {
                            MqttTopic mqttTopic = mqttClient.getTopic("messages/service");
                            MqttMessage message = new MqttMessage(bytes);
                            mqttTopic.publish(message);
                        }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    public synchronized boolean isMqttConnect() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public int getConnectStatus() {
        // Reports UNCONNECT whenever the last connect attempt failed, whatever the stored status
        // says.
        return mbLastSuccess ? mnConnectStatus : MQTT_UNCONNECT;
    }

    public void connectCheck() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Reconnects only when there is no live connection and the device has network
                // access.
                if (!isMqttConnect() && NetworkUtils.isNetworkConnected()) {
                    initConnect();
                }
                return null;
            }
        });
    }

    /**
     * Copies the chat message's fields into an MqttMessageModel with action "messages/add" and the
     * organisation id as tenantId, then queues it through sendMessage. When isOnline is true, it
     * also makes sure the chat exists locally, restores it and refreshes it.
     */
    public static void sendMqttMessage(ChatMessage msg, boolean isOnline) {
        MqttMessageModel model = new MqttMessageModel();
        model.action = "messages/add";
        MqttMessageModel.SendMessageModel sendMessageModel = new MqttMessageModel.SendMessageModel();
        sendMessageModel.tenantId = Account.getInstance().getOrganizationId();
        sendMessageModel.uuid = msg.uuid;
        sendMessageModel.createdAt = msg.createdAt;
        sendMessageModel.sourceId = msg.sourceId;
        sendMessageModel.sourceType = msg.sourceType;
        sendMessageModel.targetId = msg.targetId;
        sendMessageModel.targetType = msg.targetType;
        sendMessageModel.contentType = msg.contentType;
        sendMessageModel.content = msg.content;
        model.content = sendMessageModel;
        String message = JsonHelp.toJson(model);
        PelvaraLog.debug("[MQTTAction]SendMsg", message);
        MQTTAction.getMQTTActionInstance().sendMessage(message);
        if (isOnline) {
            ChatListManager chatListManager = ChatListManager.getInstance();
            String chatId = msg.getChatId();
            chatListManager.ensureChat(chatId);
            chatListManager.restoreChat(chatId);
            chatListManager.refreshChat(chatId, true);
        }
    }
    public String getServerUri() {
        // Returns an empty string unless a client exists and is connected.
        if (mqttClient != null && mqttClient.isConnected()) {
            return mqttClient.getServerURI();
        } else {
            return "";
        }
    }

    public static void setMqttSendTopic(String topic) {
        SecurePref.getInstance().setCommonString(MQTT_SEND_TOPIC, topic);
    }

    public static String getMqttSendTopic() {
        return SecurePref.getInstance().getCommonString(MQTT_SEND_TOPIC);
    }

    public static void setMqttClientId(String clientId) {
        SecurePref.getInstance().setCommonString(MQTT_CLIENT_ID, clientId);
    }

    public static String getMqttClientId() {
        return SecurePref.getInstance().getCommonString(MQTT_CLIENT_ID);
    }
}

package com.pelvara.app.oa.app;

/**
 * The envelope of a message published over MQTT: {"action":"messages/add","content":{...}}.
 * Written to JSON with Gson (JsonHelp.toJson), so field names are the wire names.
 */
public class MqttMessageModel {
    public String action;
    public SendMessageModel content;

    /**
     * One outgoing chat message, as the server stores it.
     */
    public static class SendMessageModel {
        public String id;
        public String uuid;
        public String tenantId;
        public String createdAt;
        public String sourceId;
        public String sourceType;
        public String targetId;
        public String targetType;
        public String contentType;
        public String content;
    }
}

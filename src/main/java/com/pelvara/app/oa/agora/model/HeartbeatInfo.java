package com.pelvara.app.oa.agora.model;

/**
 * The heartbeat sent over MQTT while in a channel.
 */
public class HeartbeatInfo {
    public String action;
    public HeartbeatContent content;

    public static class HeartbeatContent {
        public long tenantId;
        public long userId;
        /** "1" voice, "2" video. */
        public String type;
        public String sessionId;
        public String device;
        public String uuid;
        public long millis;
        /** Seconds since the previous beat. */
        public long afterLast;
    }
}

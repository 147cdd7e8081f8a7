package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * A video (broadcast) channel: its record, its creator, the current user's entry, guests and audience.
 */
public class VideoChannelInfo implements Serializable {
    public BroadcastInfo broadcastInfo;
    public Principal creator;
    public Principal currentUser;
    public List<Principal> guest;
    public List<Principal> audience;

    public static class BroadcastInfo implements Serializable {
        public String channelId;
        public int type;
        public long createdById;
        public long createdAt;
    }
}

package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the audio-channel requests and of the audio pushes: action "0" create, "1" invite, "7" mute ...
 */
public class AudioDataInfo implements Serializable {
    public String action;
    public String sessionId;
    public int sessionType;
    public String chatId;
    public String chatType;
    public List<Long> userIds;
    public List<Long> targetIds;
    public long invitedById;
    public String device;
    /** Seconds talked. */
    public long talkTime;
    /** Seconds since the last heartbeat. */
    public long afterLast;
}

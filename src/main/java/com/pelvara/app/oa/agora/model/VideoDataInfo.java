package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the video-channel requests and of the video pushes.
 */
public class VideoDataInfo implements Serializable {
    public String channelId;
    public long channelCreator;
    public long principalId;
    public List<Long> guestIds;
    public List<Long> audienceIds;
    public List<Long> targetIds;
    public List<Long> handUpList;
    public String device;
    /** Seconds talked. */
    public long talkTime;
    /** Seconds since the last heartbeat. */
    public long afterLast;
}

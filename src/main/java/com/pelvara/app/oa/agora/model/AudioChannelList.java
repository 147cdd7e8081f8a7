package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * One channel of the meeting history list (type 0 voice, 2 video).
 */
public class AudioChannelList implements Serializable {
    public String channelId;
    public int type;
    public long createdById;
    public long createdAt;
    /** 0 when the current user was called in, otherwise the user called out. */
    public int incoming;
    /** Ids of the participants. */
    public List<Long> principals;
    /** Talk time as the server formats it. */
    public String talkSeconds;
    public AudioChannelInfo detail;
}

package com.pelvara.app.oa.agora.model;

import java.io.Serializable;

/**
 * One participant of a channel as the server lists it: who, in which channel, the status
 * (1 invited, 3 in the call, 5/7 removed, ...) and the times in milliseconds.
 */
public class Principal implements Serializable {
    public long principalId;
    public String channelId;
    public int status;
    public long createdById;
    public long createdAt;
    public long start;
    public long over;
}

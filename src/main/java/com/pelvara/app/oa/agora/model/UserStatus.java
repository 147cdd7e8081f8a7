package com.pelvara.app.oa.agora.model;

/**
 * A user's meeting status (0 free, 3 in a channel, ...) with the device and channel that hold it.
 */
public class UserStatus {
    public long userId;
    public int status;
    public String device;
    public String channelId;
}

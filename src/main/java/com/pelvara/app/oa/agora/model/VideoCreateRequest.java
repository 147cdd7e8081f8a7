package com.pelvara.app.oa.agora.model;

import java.util.List;

/**
 * Body of the requests that create a video channel or invite to it.
 */
public class VideoCreateRequest {
    public String channelId;
    public List<Long> guestIds;
    public List<Long> audienceIds;
    public String device;
}

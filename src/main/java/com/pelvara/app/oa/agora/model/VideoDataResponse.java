package com.pelvara.app.oa.agora.model;

/**
 * Answer of the video-channel requests: responseCode 200 on success, data the channel.
 */
public class VideoDataResponse {
    public int responseCode;
    public VideoDataInfo data;
}

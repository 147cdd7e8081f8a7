/*
 * Carries the id of a user whose remote video was decoded.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 远端视频流解码回调事件
 */
public class FirstRemoteVideoDecodedEvent {
    public long userId;

    public FirstRemoteVideoDecodedEvent(long userId) {
        this.userId = userId;
    }
}

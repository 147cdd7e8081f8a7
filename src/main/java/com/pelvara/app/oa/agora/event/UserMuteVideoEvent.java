/*
 * Carries the id of a remote user whose video state changed.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 远端用户视频状态发生改变回调
 */
public class UserMuteVideoEvent {

    public long userId;

    public UserMuteVideoEvent(long userId) {
        this.userId = userId;
    }
}

/*
 * Carries the id of a remote user whose audio state changed.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 远端用户音频状态发生改变回调
 */
public class UserMuteAudioEvent {
    public long userId;

    public UserMuteAudioEvent(long userId) {
        this.userId = userId;
    }
}

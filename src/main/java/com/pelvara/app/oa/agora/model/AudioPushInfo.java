package com.pelvara.app.oa.agora.model;

/**
 * Push telling that a participant of an audio channel did something (refused ...).
 */
public class AudioPushInfo {
    public long principalId;
}

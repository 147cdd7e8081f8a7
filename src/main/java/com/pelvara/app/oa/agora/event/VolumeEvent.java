package com.pelvara.app.oa.agora.event;

/**
 * 音量事件
 */
public class VolumeEvent {
}

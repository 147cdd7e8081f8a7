/*
 * Wraps the RTC engine's RtcStats object, stored as given, for subscribers.
 */
package com.pelvara.app.oa.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 当前网络统计事件
 */
public class RtcStatsEvent {
    public IRtcEngineEventHandler.RtcStats stats;

    public RtcStatsEvent(IRtcEngineEventHandler.RtcStats stats) {
        this.stats = stats;
    }
}

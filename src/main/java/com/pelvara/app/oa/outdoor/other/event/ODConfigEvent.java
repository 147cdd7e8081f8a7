/*
 * Wraps one OutdoorConfig in an event object; the public field holds whatever was passed,
 * including null.
 */
package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;

/**
 * 外勤模块消息传递
 */
public class ODConfigEvent {

    public OutdoorConfig config;
    public ODConfigEvent(OutdoorConfig config){
        this.config = config;
    }

}

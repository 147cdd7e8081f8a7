/*
 * Wraps a single integer status code for the phone's state.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 手机本省状态事件
 */
public class PhoneStatusEvent {

    /**
     * 手机 状态
     */
    public int status;

    public PhoneStatusEvent(int status) {
        this.status = status;
    }
}

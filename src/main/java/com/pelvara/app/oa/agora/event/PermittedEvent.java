/*
 * Carries whether the host's answer granted permission or not.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 主持同意回调事件
 */
public class PermittedEvent {
    public boolean permitted;

    public PermittedEvent(boolean permitted) {
        this.permitted = permitted;
    }
}

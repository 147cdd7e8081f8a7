/*
 * Wraps one integer signal-quality value for event subscribers.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 信号质量回调事件
 */
public class QualityEvent {
    public int quality;

    public QualityEvent(int quality) {
        this.quality = quality;
    }
}

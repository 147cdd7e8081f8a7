/*
 * Carries a user id and the hand-state code after a hand is raised or lowered.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 举手或取消
 */
public class HandUpDownEvent {
    public long userId;
    /**
     * 当前状态
     */
    public int handState;

    public HandUpDownEvent(long userId, int handState) {
        this.userId = userId;
        this.handState = handState;
    }
}

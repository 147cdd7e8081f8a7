/*
 * Carries a user id and an apply-type code for an apply or cancel request.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 申请上麦或取消事件
 */
public class ApplyEvent {

    public long userId;
    /**
     * 申请类型
     */
    public int applyType;

    public ApplyEvent(long userId, int applyType) {
        this.userId = userId;
        this.applyType = applyType;
    }
}

/*
 * Records a joining user's id and the wall-clock millis when the event was built.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 新用户加入事件
 */
public class UserJoinedEvent {
    public long userId;
    public long joinTime;

    public UserJoinedEvent(long userId) {
        this.userId = userId;
        this.joinTime = System.currentTimeMillis();
    }
}

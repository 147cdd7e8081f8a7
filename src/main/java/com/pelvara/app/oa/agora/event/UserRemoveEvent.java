/*
 * Describes removal of one or more users with a reason code, whether to notify others, and a
 * creation timestamp in millis.
 */
package com.pelvara.app.oa.agora.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 移除用户事件
 */
public class UserRemoveEvent {
    public List<Long> userIds;
    public int reason;
    public boolean notifyOthers;
    public long removeTime;

    /**
     * Wraps the single id in a new one-element list, so both constructors expose userIds as a
     * list.
     */
    public UserRemoveEvent(long userId, int reason, boolean notifyOthers) {
        List<Long> uIds = new ArrayList<>();
        uIds.add(userId);
        this.notifyOthers = notifyOthers;
        this.userIds = uIds;
        this.reason = reason;
        removeTime = System.currentTimeMillis();
    }

    public UserRemoveEvent(List<Long> userIds, int reason, boolean notifyOthers) {
        this.notifyOthers = notifyOthers;
        this.userIds = userIds;
        this.reason = reason;
        removeTime = System.currentTimeMillis();
    }
}

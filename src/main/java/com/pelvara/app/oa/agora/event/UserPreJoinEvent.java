/*
 * Carries the user ids of a pre-join, plus the ids already joined.
 */
package com.pelvara.app.oa.agora.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加群成功事件
 */
public class UserPreJoinEvent {

    public List<Long> userIds;
    public List<Long> joinedUserIds;

    /**
     * Starts joinedUserIds as a new empty list, so it is not null here.
     */
    public UserPreJoinEvent(List<Long> userIds) {
        this.userIds = userIds;
        this.joinedUserIds = new ArrayList<>();
    }

    public UserPreJoinEvent(List<Long> userIds, List<Long> joinedUserIds) {
        this.userIds = userIds;
        this.joinedUserIds = joinedUserIds;
    }
}

/*
 * Announces a role change for a user, stamped with its creation time.
 */
package com.pelvara.app.oa.agora.event;

/**
 * 主播转换通知事件
 */
public class RoleChangeEvent {

    public long changeTime;
    public long userId;
    public int role;

    /**
     * Leaves userId and changeTime at zero; only the other constructor sets them.
     */
    public RoleChangeEvent(int role) {
        this.role = role;
    }

    public RoleChangeEvent(long userId, int role) {
        this.userId = userId;
        this.role = role;
        changeTime = System.currentTimeMillis();
    }
}

package com.pelvara.app.oa.notification.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * The answer of "notifications/unreadcount".
 */
@JsonSerializable
public class UnreadCount implements Serializable {
    /** 草稿箱未读数 */
    public String draftBoxUnread;
    /** 草稿箱总数 */
    public String draftBoxTotal;
}

/*
 * Models one notification row as the server sends it, with the counts and flags kept as strings
 * and the latest message held in the nested LastSubject. getLastSubjectAvatar reads the avatar of
 * that message's author and falls back to an empty string.
 */
package com.pelvara.app.oa.notification.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class NotificationData implements Serializable
{
    public static final String likeObjectType = "302"; //点赞对象类型

    public String id;
    public String objectId;
    public String objectType;
    public String subType;
    public String createdById;
    public UserMeta createdByIdInfo;
    public LastSubject lastSubjectMessage;
    public String title;
    public String unread; //未读数
    public String atFlag; //@我
    public String meFlag; //与我相关
    public String atGroupFlag; //@我们

    /**
     * Returns "" when the message, its author or the avatar is missing; for example, a
     * lastSubjectMessage whose createdByIdInfo is null yields "".
     */
    public String getLastSubjectAvatar()
    {
        if (lastSubjectMessage != null && lastSubjectMessage.createdByIdInfo != null
                && lastSubjectMessage.createdByIdInfo.avatar != null)
        {
            return lastSubjectMessage.createdByIdInfo.avatar;
        }

        return "";
    }

    @JsonSerializable
    public static class LastSubject implements Serializable
    {
        public UserMeta createdByIdInfo;
        public long createdAt;
        public String operation;
    }

}

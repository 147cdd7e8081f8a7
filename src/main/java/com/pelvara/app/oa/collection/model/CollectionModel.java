/*
 * Describes one collected item: who added it and when, who created the underlying object, its
 * type, and payload objects for work, message or link content. The getters read these payloads
 * defensively and return an empty string or zero when the payload or its field is absent, so
 * callers need no null checks.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class CollectionModel implements Serializable{
    public String id;
    public String favoriteObjectId;    // 被添加到收藏夹对象的id
    public UserMeta createdByIdInfo;   // 添加到收藏夹的人的信息
    public String createdAt;    // 添加收藏夹时间
    public String objectCreatedById;
    public UserMeta objectCreatedByIdInfo;
    public String favoriteObjectType;   // 当前收藏的消息的类型
    public CollectionWorkObject favoriteWorkObject;
    public CollectionMsgObject msgObject;   // msg 消息
    public CollectionLinksObject linksObject;

    public String getMsgCardTitle() {
        if (msgObject != null && msgObject.title != null)
            return msgObject.title;
        return "";
    }

    public String getLinksTitle() {
        if (linksObject != null && linksObject.title != null)
            return linksObject.title;
        return "";
    }

    /**
     * Reads the same msgObject.title as getMsgCardTitle, so both return the same text.
     */
    public String getPositionTitle() {
        if (msgObject != null && msgObject.title != null)
            return msgObject.title;
        return "";
    }

    public String getMsgCardUrl() {
        if (msgObject != null && msgObject.url != null)
            return msgObject.url;
        return "";
    }

    // 新附件数量
    public int newAttachmentSize() {
        // Counts the list form of attachments, while attachmentSize below counts the separate
        // string-array field; the two counts do not depend on each other.
        if (favoriteWorkObject != null && favoriteWorkObject.newAttachments != null) {
            return favoriteWorkObject.newAttachments.size();
        }
        return 0;
    }

    // 附件数量
    public int attachmentSize() {
        if (favoriteWorkObject != null && favoriteWorkObject.attachments != null) {
            return favoriteWorkObject.attachments.length;
        }
        return 0;
    }
}

package com.lanritor.contact;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * One item of a colleague's feed (the reports, tasks, shares... the colleague wrote): its type and
 * id, which open the item, and what the row shows.
 */
@JsonSerializable
public class ContactFeedListModel implements Serializable {
    public String objectId;
    public String objectType;
    public String title;
    public String content;
    public String createdAt;
    /** Number of attachments. */
    public String attachTotal;
    /** Picture paths, of which the row shows at most four. */
    public String[] images;

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String[] getImages() {
        return images;
    }
}

package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * A like on a follow record: who liked it.
 */
public class LikeModel implements Serializable {
    public String createdById;
    public UserMeta createdByIdInfo;
    public long createdAt;

    public LikeModel() {
    }
}

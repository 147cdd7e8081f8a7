/*
 * One notified person in an approval: an id, user info, a time and a result code, where 1 means
 * read; getOwnerInfo returns a new, unstored blank UserMeta when none is set.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class NoticeScope implements Serializable {
    @Expose
    public String endTime;

    @Expose
    public int result;

    @Expose
    public Long owner;

    public String getEndTime() {
        return endTime;
    }

    @Expose
    public UserMeta ownerInfo;

    public UserMeta getOwnerInfo() {
        if (ownerInfo == null) {
            return new UserMeta();
        }
        return ownerInfo;
    }

    public boolean isRead() {
        return this.result == 1;
    }
}

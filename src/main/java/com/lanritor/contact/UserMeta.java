/*
 * Serializable summary of a contact: id, name, avatar, status and a numeric type, with predicates
 * over the status codes and the type. A meta can be built from a Contact through
 * contact()/initWithContact, and UserMetaTypeAdapter reads and writes its @Expose fields as JSON.
 * equals and hashCode use only id, fullname, avatar and status, so metas that differ only in type,
 * tenantId or access count as equal.
 */
package com.lanritor.contact;

import com.google.gson.annotations.Expose;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class UserMeta implements Serializable {
    private static final long serialVersionUID = -5346235323921243824L;

    @Expose
    public String id;
    @Expose
    public String fullname;
    @Expose
    public String avatar;
    @Expose
    public String status;
    @Expose
    public String tenantId;
    @Expose
    public String access;

    @Expose
    public int type;

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CHAT_GROUP = 1;
    public static final int TYPE_EMPLOYEE = 2;
    public static final int TYPE_REPORT = 3;
    public static final int TYPE_REVIEW = 4;
    public static final int TYPE_ANNOUNCEMENT = 5;
    public static final int TYPE_TASK = 6;
    public static final int TYPE_ASSISTANT = 7;
    public static final int TYPE_GROUP = 8;
    public static final int TYPE_ROLE = 9;
    public static final int TYPE_EMAIL_REMINDER = 10;
    public static final int TYPE_DEPARTMENT = 11;
    public static final int TYPE_ORGANIZATION = 12;
    public static final int TYPE_PERSON = 13;
    public static final int TYPE_APPROVAL_ROLE = 15;

    public static final UserMeta EMPTY = new UserMeta();

    static {
        EMPTY.id = "";
        EMPTY.fullname = "";
        EMPTY.avatar = "res:///" + R.drawable.man100;
        EMPTY.type = -1;
    }

    public static UserMeta contact(Contact contact) {
        UserMeta ret = new UserMeta();
        ret.initWithContact(contact);
        return ret;
    }

    public void initWithContact(Contact contact) {
        // Overwrites every field; status, tenantId and access are always blank and type is always
        // TYPE_SYSTEM, whatever the contact is.
        id = contact.getSId();
        fullname = contact.getFullName();
        avatar = contact.getAvatar();
        status = "";
        tenantId = "";
        access = "";
        type = TYPE_SYSTEM;
    }

    public boolean isGroup() {
        // Four of the type codes count as groups; all others, including EMPTY's -1, do not.
        return type == TYPE_CHAT_GROUP || type == TYPE_GROUP || type == TYPE_DEPARTMENT ||type == TYPE_ORGANIZATION;
    }

    public boolean isBlocked() {
        // Status is compared as text, so a null status makes every status predicate false. Here
        // "5" is reported by isLeave, whereas UserObj.isDeleted counts "5" as deleted.
        return "2".equals(status);
    }

    public boolean isDeleted() {
        return "3".equals(status);
    }

    public boolean isLeave() {
        return "5".equals(status);
    }

    public boolean isUnActivated() {
        return "0".equals(status);
    }

    public boolean isActivated() {
        return "1".equals(status);
    }

    /**
     * 判断是否是审批角色
     */
    public boolean isApprovalRole() {
        return type == UserMeta.TYPE_APPROVAL_ROLE;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMeta userMeta = (UserMeta) o;

        // Field-by-field comparison with null equal to null, matching the four fields hashed
        // below.
        if (id != null ? !id.equals(userMeta.id) : userMeta.id != null) return false;
        if (fullname != null ? !fullname.equals(userMeta.fullname) : userMeta.fullname != null) return false;
        if (avatar != null ? !avatar.equals(userMeta.avatar) : userMeta.avatar != null) return false;
        return status != null ? status.equals(userMeta.status) : userMeta.status == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (fullname != null ? fullname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserMeta{" +
                "id='" + id + '\'' +
                ", fullname='" + fullname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}

package com.pelvara.app.oa.core.util;

import android.text.TextUtils;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for the {@link UserMeta} records (id, name, avatar, status) that the server puts next
 * to ids in its answers, and for building them from the local contact book.
 */
public class UserMetaUtils {

    private UserMetaUtils() {
    }

    /**
     * A blank person, for places that must show someone when the server sent no one: empty id and
     * name, the default avatar.
     */
    public static class EmptyUserMeta extends UserMeta {
        public EmptyUserMeta() {
            id = UserMeta.EMPTY.id;
            fullname = UserMeta.EMPTY.fullname;
            avatar = UserMeta.EMPTY.avatar;
            status = "";
            tenantId = "";
            access = "";
            type = UserMeta.EMPTY.type;
        }
    }

    /** The name as stored, "" for none. */
    public static String getUserName(UserMeta meta) {
        return meta == null || meta.fullname == null ? "" : meta.fullname;
    }

    /**
     * The name to show: the stored name, marked "(已离职)" for a person who left and "(已删除)"
     * for a deleted one; "" for none.
     */
    public static String getDisplayName(UserMeta meta) {
        String name = getUserName(meta);
        if (name.length() == 0) {
            return name;
        }
        if (meta.isLeave()) {
            return name + "(已离职)";
        }
        if (meta.isDeleted()) {
            return name + "(已删除)";
        }
        return name;
    }

    /** The small avatar picture's address; the default avatar when none is set. */
    public static String getAvatarUrl(UserMeta meta) {
        if (meta == null || TextUtils.isEmpty(meta.avatar)) {
            return UserMeta.EMPTY.avatar;
        }
        if (meta.avatar.startsWith("res://")) {
            return meta.avatar;
        }
        return ImageUtil.buildUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
    }

    /** Non-empty names joined with "、", e.g. "张三、李四"; "" for none. */
    public static String joinFullNames(Collection<? extends UserMeta> metas) {
        StringBuilder builder = new StringBuilder();
        if (metas == null) {
            return "";
        }
        for (UserMeta meta : metas) {
            String name = getUserName(meta);
            if (name.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    public static UserMeta userMetaFromContact(Contact contact) {
        if (contact == null) {
            return new EmptyUserMeta();
        }
        return UserMeta.contact(contact);
    }

    public static UserMeta toUserMeta(Contact contact) {
        return userMetaFromContact(contact);
    }

    /** The person with this id from the local contact book. */
    public static UserMeta userMetaFromId(long id) {
        return userMetaFromContact(Contact.fromId(id));
    }

    public static UserMeta userMetaFromId(String id) {
        return userMetaFromContact(Contact.fromId(id));
    }

    public static List<UserMeta> toUserMetas(Collection<? extends Contact> contacts) {
        List<UserMeta> metas = new ArrayList<>();
        if (contacts == null) {
            return metas;
        }
        for (Contact contact : contacts) {
            if (contact != null) {
                metas.add(UserMeta.contact(contact));
            }
        }
        return metas;
    }
}

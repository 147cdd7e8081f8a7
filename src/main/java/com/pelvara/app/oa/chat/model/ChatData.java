/*
 * Holds one conversation-list entry. builder(Cursor) fills it from a database row and
 * builder(JSONObject) from a server object, and change2ContentValues writes it back. The display
 * getters prefer the live Contact record over the stored avatar and name. updateLastMsg folds a
 * ChatMessage into the preview fields and createdAt; getLastMsg renders that preview, and sort
 * orders entries by it.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ChatData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1237549303946905487L;

    public String targetId, targetType, avatar, fullname, createdAt, unread, status;
    public long lastMsgSourceId = 0;
    public String lastMsgContent = "";
    public boolean pinned, notify;
    public int lastMsgStatus = ChatMessage.MSG_SUCCESS;
    public boolean atMe = false;
    //是否更新置顶
    public boolean updatePinned = false;
    //是否更新免打扰
    public boolean updateNotify = false;


    /**
     * Each value is looked up by column name. pinned and notify become true only for a stored
     * value of exactly 1; any other number leaves them false.
     */
    public static ChatData builder(Cursor cursor) {
        ChatData chatData = new ChatData();
        chatData.targetId = cursor.getString(cursor.getColumnIndex("targetId"));
        chatData.targetType = cursor.getString(cursor.getColumnIndex("targetType"));
        chatData.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        chatData.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
        chatData.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        chatData.unread = cursor.getString(cursor.getColumnIndex("unread"));
        chatData.status = cursor.getString(cursor.getColumnIndex("status"));

        int pinned = cursor.getInt(cursor.getColumnIndex("pinned"));
        if (pinned == 1) {
            chatData.pinned = true;
        }
        int notify = cursor.getInt(cursor.getColumnIndex("notify"));
        if (notify == 1) {
            chatData.notify = true;
        }
        chatData.lastMsgStatus = cursor.getInt(cursor.getColumnIndex("lastMsgStatus"));
        chatData.lastMsgSourceId = cursor.getLong(cursor.getColumnIndex("lastMsgSourceId"));
        chatData.lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
        return chatData;
    }

    /**
     * Writes the same column names that builder(Cursor) reads. updatePinned, updateNotify and atMe
     * are not included, so they do not survive a database round trip.
     */
    public static ContentValues change2ContentValues(ChatData chatData) {
        ContentValues values = new ContentValues();
        values.put("targetId", chatData.targetId);
        values.put("targetType", chatData.targetType);
        values.put("avatar", chatData.avatar);
        values.put("fullname", chatData.fullname);
        values.put("createdAt", chatData.createdAt);
        values.put("unread", chatData.unread);
        values.put("status", chatData.status);
        values.put("lastMsgStatus", chatData.lastMsgStatus);
        values.put("lastMsgSourceId", chatData.lastMsgSourceId);
        values.put("lastMsgContent", chatData.lastMsgContent);
        values.put("pinned", chatData.pinned);
        values.put("notify", chatData.notify);

        return values;
    }

    /**
     * The contact's current avatar wins over the stored one, and when both are empty the result is
     * "" rather than null.
     */
    public String getAvatar() {
        Contact contact = Contact.fromId(targetId);
        String avatar = contact.getAvatar();
        if (!TextUtils.isEmpty(avatar)) return avatar;
        if (!TextUtils.isEmpty(this.avatar)) return this.avatar;
        return "";
    }

    public String getFullname() {
        Contact contact = Contact.fromId(targetId);
        if (!TextUtils.isEmpty(contact.getFullName())) return contact.getFullName();
        if (!TextUtils.isEmpty(fullname)) return fullname;
        String fullname = "聊天";
        // Department is tested before group because isGroup also matches "11", so the department
        // label would otherwise never be chosen.
        if (isDepartment()) {
            fullname = "部门";
        } else if (isGroup()) {
            fullname = "群聊";
        } else if (isWeimi()) {
            fullname = "微秘";
        }
        return fullname;
    }

    /**
     * Example: lastMsgContent "hi", a sender whose contact name is N, notify false and unread "3"
     * give "[3条]N: hi". With notify true the count prefix is dropped.
     */
    public String getLastMsg() {
        String lastMsg = lastMsgContent;
        if (lastMsgSourceId != 0) {
            String fullName = Contact.fromId(lastMsgSourceId).getFullName();
            if (!TextUtils.isEmpty(fullName)) lastMsg = fullName + ": " + lastMsgContent;
        }
        if (!notify) {
            int unreadCount = StringUtils.toInt(unread);
            if (unreadCount > 0) lastMsg = "[" + unreadCount + "条]" + lastMsg;
        }
        return lastMsg;
    }

    /**
     * Puts pinned chats first. Within the same pinned state, chats with a draft saved in
     * ChatPreferences come before those without, and then newer createdAt comes first. Example:
     * pinned A at 100, unpinned B with a draft at 300 and unpinned C at 200 come out as A, B, C.
     * Null entries sort ahead of all others.
     */
    public static void sort(List<ChatData> items) {
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(items, new Comparator<ChatData>() {
                @Override
                public int compare(ChatData o1, ChatData o2) {
                    if (o1 == null && o2 == null) return 0;
                    if (o1 == null) return -1;
                    if (o2 == null) return 1;

                    if (o1.pinned == o2.pinned) {
                        String editText1 = ChatPreferences.getChatEditText(o1.targetId);
                        String editText2 = ChatPreferences.getChatEditText(o2.targetId);
                        boolean noEditText1 = TextUtils.isEmpty(editText1);
                        boolean noEditText2 = TextUtils.isEmpty(editText2);
                        if (noEditText1 != noEditText2) {
                            return noEditText1 ? 1 : -1;
                        } else {
                            long time1 = StringUtils.toLong(o1.createdAt);
                            long time2 = StringUtils.toLong(o2.createdAt);
                            // Ties return 0, and Collections.sort is stable, so entries with equal
                            // times keep their input order.
                            if (time1 == time2) return 0;
                            return time1 < time2 ? 1 : -1;
                        }
                    } else {
                        return !o1.pinned ? 1 : -1;
                    }
                }
            });
        } catch (Exception e) {
            // A failure during sorting is only logged, and the method returns normally.
            PelvaraLog.error("ChatData", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 转化成对象----接口使用
     */
    public static ChatData builder(JSONObject jsonTmp) {
        if (jsonTmp == null) return null;
        ChatData chatData = new ChatData();
        chatData.targetId = JSONUtils.getString(jsonTmp, "targetId");
        chatData.targetType = JSONUtils.getString(jsonTmp, "targetType");

        // When the entry's targetId is the current user, the other party is the sender, so name
        // and avatar come from sourceUser; otherwise they come from targetUser.
        if (Account.getInstance().isCurrentUserId(chatData.targetId)) {
            chatData.fullname = JsonHelp.getString(jsonTmp, "sourceUser/fullname");
            chatData.avatar = JsonHelp.getString(jsonTmp, "sourceUser/avatar");
        } else {
            chatData.fullname = JsonHelp.getString(jsonTmp, "targetUser/fullname");
            chatData.avatar = JsonHelp.getString(jsonTmp, "targetUser/avatar");
        }
        chatData.createdAt = JSONUtils.getString(jsonTmp, "createdAt");
        chatData.unread = JSONUtils.getString(jsonTmp, "unread");
        chatData.status = JSONUtils.getString(jsonTmp, "status");

        // pinned and notify change only when the key is present, and the matching update flag
        // records that, so an omitted key can be told apart from an explicit false.
        if (jsonTmp.has("pinned")) {
            chatData.pinned = JSONUtils.getBoolean(jsonTmp, "pinned");
            chatData.updatePinned = true;
        }
        if (jsonTmp.has("notify")) {
            chatData.notify = JSONUtils.getBoolean(jsonTmp, "notify");
            chatData.updateNotify = true;
        }
        return chatData;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof ChatData)) return false;
        ChatData chatData = (ChatData) o;
        if (TextUtils.isEmpty(this.targetId) ||
                TextUtils.isEmpty(chatData.targetId) ||
                !this.targetId.equals(chatData.targetId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return targetId == null ? 0 : targetId.hashCode();
    }

    public boolean isUserType() {
        return "2".equals(targetType);
    }

    public boolean isGroup() {
        return "1".equals(targetType) || "11".equals(targetType);
    }

    public boolean isDepartment() {
        return "11".equals(targetType);
    }

    public boolean isWeimi() {
        return "7".equals(targetType);
    }

    public boolean isNormalStatus() {
        return "0".equals(status);
    }

    public boolean isDeletedStatus() {
        return "3".equals(status) || "4".equals(status);
    }

    public boolean isHiddenStatus() {
        return "1".equals(status);
    }

    /**
     * Applies the message when forced, when it is newer than createdAt, or when there is no
     * preview yet. The trimmed text is cut to 40 characters, so a 50-character message keeps its
     * first 40. createdAt moves to the message time, which sort then uses.
     */
    public void updateLastMsg(ChatMessage chatMessage, String profileId, boolean isForceUpdate) {
        if (chatMessage == null) return;
        long created = StringUtils.toLong(this.createdAt);
        long msgCreated = StringUtils.toLong(chatMessage.createdAt);
        if (isForceUpdate || msgCreated > created || TextUtils.isEmpty(this.lastMsgContent)) {
            String lastMsg = chatMessage.getText().trim();
            this.lastMsgContent = lastMsg.length() > 40 ? lastMsg.substring(0, 40) : lastMsg;
            this.lastMsgSourceId = 0;
            // A sender is recorded only for group chats, and only for messages that are not from
            // profileId and not system-style, so getLastMsg adds a name only here. profileId is
            // dereferenced only on this group branch.
            if (isGroup() && !profileId.equals(chatMessage.sourceId) && !chatMessage.isSystemStyle()) {
                this.lastMsgSourceId = StringUtils.toLong(chatMessage.sourceId);
            }
            this.createdAt = chatMessage.createdAt;
            this.lastMsgStatus = chatMessage.sendStatus;
        }
    }

    /**
     * Fills an empty targetType from the contact, using the same codes that isUserType,
     * isDepartment and isGroup test, and keeps the result in the field.
     */
    public String getTargetType() {
        if (!TextUtils.isEmpty(targetType)) return targetType;

        Contact contact = Contact.fromId(targetId);
        if (contact.isUser()) {
            targetType = "2";
        } else if (contact.isDepart()) {
            targetType = "11";
        } else {
            targetType = "1";
        }
        return targetType;
    }
}

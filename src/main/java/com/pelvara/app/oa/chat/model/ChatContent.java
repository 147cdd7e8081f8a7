/*
 * Holds the body of one chat message as a flat set of mostly string fields covering text, media,
 * files, location, group invites, approvals and reports, with type naming the kind. builder()
 * fills it from an org.json object, and ChatContentTypeAdapter reads and writes it through Gson.
 * equals() and hashCode() compare it by value across every field.
 */
package com.pelvara.app.oa.chat.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

@JsonSerializable
public class ChatContent implements Serializable {
    /**
     * Default for objects made with new. builder() overwrites it from the JSON, while the Gson
     * adapter keeps it when the key is missing.
     */
    private static final String MESSAGE_VERSION = "1";
    public static final String CHATCONTENT_TYPE_APPROVAL = "approval";
    /**
     * Not read by builder(), though the Gson adapter, equals() and hashCode() all include it.
     */
    public String localPath; // 本地文件路径
    public String text;
    public String type;
    public String version = MESSAGE_VERSION;
    public String width; // 视频/图片
    public String height; // 视频/图片
    public String length; // 音频
    public String id; // 资源id
    public String name;
    public String url;
    public String duration; // 视频/语音
    public String audioType; //语音类型
    /**
     * The only non-string field, false unless set.
     */
    public boolean editable;
    public String title;
    public String datetime;
    public String image;
    public String content;
    public String avatar;

    public String groupName;
    public String token;
    public String groupId;
    public String applicantName;
    public String applicantId;
    public String status;
    public String approvalId;
    public String approvalType;
    public String lati;
    public String longi;
    public String objectType;
    public String subType;
    public String attach;
    public String reportBeginDate;
    public String reportEndDate;

    /**
     * Returns null for a null object. Each field is copied from the key of the same name through
     * JSONUtils. localPath and audioType are never read here, so they stay null. version is
     * replaced by whatever JSONUtils.getString returns, so the default "1" is not kept.
     */
    public static ChatContent builder(JSONObject jObject) {
        if (jObject == null) {
            return null;
        }
        ChatContent o = new ChatContent();
        o.text = JSONUtils.getString(jObject, "text");
        o.type = JSONUtils.getString(jObject, "type");
        o.version = JSONUtils.getString(jObject, "version");
        o.width = JSONUtils.getString(jObject, "width");
        o.height = JSONUtils.getString(jObject, "height");
        o.length = JSONUtils.getString(jObject, "length");
        o.id = JSONUtils.getString(jObject, "id");
        o.name = JSONUtils.getString(jObject, "name");
        o.url = JSONUtils.getString(jObject, "url");
        o.duration = JSONUtils.getString(jObject, "duration");
        o.editable = JSONUtils.getBoolean(jObject, "editable");
        o.title = JSONUtils.getString(jObject, "title");
        o.datetime = JSONUtils.getString(jObject, "datetime");
        o.image = JSONUtils.getString(jObject, "image");
        o.content = JSONUtils.getString(jObject, "content");
        o.avatar = JSONUtils.getString(jObject, "avatar");
        o.groupName = JSONUtils.getString(jObject, "groupName");
        o.token = JSONUtils.getString(jObject, "token");
        o.groupId = JSONUtils.getString(jObject, "groupId");
        o.applicantName = JSONUtils.getString(jObject, "applicantName");
        o.applicantId = JSONUtils.getString(jObject, "applicantId");
        o.status = JSONUtils.getString(jObject, "status");
        o.approvalId = JSONUtils.getString(jObject, "approvalId");
        o.approvalType = JSONUtils.getString(jObject, "approvalType");
        o.lati = JSONUtils.getString(jObject, "lati");
        o.longi = JSONUtils.getString(jObject, "longi");
        o.objectType = JSONUtils.getString(jObject, "objectType");
        o.subType = JSONUtils.getString(jObject, "subType");
        o.attach = JSONUtils.getString(jObject, "attach");
        o.reportBeginDate = JSONUtils.getString(jObject, "reportBeginDate");
        o.reportEndDate = JSONUtils.getString(jObject, "reportEndDate");
        return o;
    }


    /**
     * The class must match exactly, so a subclass instance is never equal. TextUtils.equals treats
     * two nulls as equal. Because localPath is compared too, the same server content with
     * different local files is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatContent that = (ChatContent) o;
        if (!TextUtils.equals(status, that.status)) return false;
        if (!TextUtils.equals(localPath, that.localPath)) return false;
        if (!TextUtils.equals(text, that.text)) return false;
        if (!TextUtils.equals(type, that.type)) return false;
        if (!TextUtils.equals(version, that.version)) return false;
        if (!TextUtils.equals(width, that.width)) return false;
        if (!TextUtils.equals(height, that.height)) return false;
        if (!TextUtils.equals(length, that.length)) return false;
        if (!TextUtils.equals(id, that.id)) return false;
        if (!TextUtils.equals(name, that.name)) return false;
        if (!TextUtils.equals(url, that.url)) return false;
        if (!TextUtils.equals(duration, that.duration)) return false;
        if (!TextUtils.equals(audioType, that.audioType)) return false;
        if (editable != that.editable) return false;
        if (!TextUtils.equals(title, that.title)) return false;
        if (!TextUtils.equals(datetime, that.datetime)) return false;
        if (!TextUtils.equals(image, that.image)) return false;
        if (!TextUtils.equals(content, that.content)) return false;
        if (!TextUtils.equals(avatar, that.avatar)) return false;
        if (!TextUtils.equals(groupName, that.groupName)) return false;
        if (!TextUtils.equals(token, that.token)) return false;
        if (!TextUtils.equals(groupId, that.groupId)) return false;
        if (!TextUtils.equals(applicantName, that.applicantName)) return false;
        if (!TextUtils.equals(applicantId, that.applicantId)) return false;
        if (!TextUtils.equals(approvalId, that.approvalId)) return false;
        if (!TextUtils.equals(approvalType, that.approvalType)) return false;
        if (!TextUtils.equals(lati, that.lati)) return false;
        if (!TextUtils.equals(longi, that.longi)) return false;
        if (!TextUtils.equals(objectType, that.objectType)) return false;
        if (!TextUtils.equals(subType, that.subType)) return false;
        if (!TextUtils.equals(attach, that.attach)) return false;
        if (!TextUtils.equals(reportBeginDate, that.reportBeginDate)) return false;
        return TextUtils.equals(reportEndDate, that.reportEndDate);
    }

    /**
     * Hashes the same 33 fields that equals() compares, with editable boxed, so equal objects give
     * equal hashes. A field added to one method has to be added to the other.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{status, localPath, text, type, version, width, height,
                length, id, name, url, duration, audioType, editable, title, datetime, image,
                content, avatar, groupName, token, groupId, applicantName, applicantId, approvalId,
                approvalType, lati, longi, objectType, subType, attach, reportBeginDate,
                reportEndDate});
    }
}

/*
 * Holds one comment entry: its index, text, time and author, both as a string and as user info,
 * plus image and attachment lists and lists of reminded users and groups. It has plain getters and
 * setters. The file-list setters keep the caller's list itself, so later changes to that list show
 * through here.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class CommentHistory implements Serializable {
    private String commentIndex;
    private String inputStr;
    private String commentTime;
    /**
     * The author is kept twice: as a string id here and as a UserMeta object in the field below.
     */
    private String commentUser;
    private UserMeta commentUserInfo;
    private List<CommonFileModel> images;
    private List<CommonFileModel> attachments;
    private List<Long> remindUser;
    private List<UserMeta> remindUserInfo;
    private List<Long> remindGroup;
    private List<UserMeta> remindGroupInfo;

    public String getCommentIndex() {
        return commentIndex;
    }

    public void setCommentIndex(String commentIndex) {
        this.commentIndex = commentIndex;
    }

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public UserMeta getCommentUserInfo() {
        return commentUserInfo;
    }

    public void setCommentUserInfo(UserMeta commentUserInfo) {
        this.commentUserInfo = commentUserInfo;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    /**
     * The list is stored by reference, unlike in ChangeOperation, which copies into its own list.
     */
    public void setImages(List<CommonFileModel> images) {
        this.images = images;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<CommonFileModel> attachments) {
        this.attachments = attachments;
    }

    /**
     * The four remind lists have getters but no setters in this class, so they hold only what the
     * fields received when the object was built or deserialized.
     */
    public List<Long> getRemindUser() {
        return remindUser;
    }

    public List<UserMeta> getRemindUserInfo() {
        return remindUserInfo;
    }

    public List<Long> getRemindGroup() {
        return remindGroup;
    }

    public List<UserMeta> getRemindGroupInfo() {
        return remindGroupInfo;
    }

}

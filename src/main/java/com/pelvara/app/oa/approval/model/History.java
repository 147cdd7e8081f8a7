/*
 * Describes one entry in an approval's history: who acted, when, with what result and cause, who
 * was notified, what changes were made, the files and signature attached, and any nested
 * multi-approver history. User-info lists sit beside the raw id fields, so display code can show
 * names without resolving ids. Several getters substitute a value when the field is null, so
 * callers may skip null checks on notice scopes, change operations and owner info.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class History implements Serializable {
    @Expose
    private String owner;
    @Expose
    private String endTime;
    @Expose
    private String cause;
    @Expose
    private String result;
    @Expose
    private List<Long> newScopeMbr;
    @Expose
    private List<NoticeScope> noticeScope;
    @Expose
    private String type;
    @Expose
    private List<ChangeOperation> changeOperations;
    @Expose
    private String takenOverBy;
    @Expose
    private List<CommonFileModel> attachments;
    @Expose
    private String source;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Expose
    private String target;

    @Expose
    private UserMeta ownerInfo;
    @Expose
    private MultiHistory multiApprovalHistory;
    @Expose
    private CommonFileModel signature;
    @Expose
    private List<CommonFileModel> images;

    private List<CommentHistory> commentHistories;

    private CommentHistory commentHistory;

    /**
     * Starts at -1, which getFlowIndex returns unless a parsed value has replaced it.
     */
    @Expose
    private int flowIndex = -1;

    public int getFlowIndex() {
        return flowIndex;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCause() {
        return cause;
    }

    public List<Long> getNewScopeMbr() {
        return newScopeMbr;
    }

    public List<UserMeta> getNewScopeMbrInfo() {
        return newScopeMbrInfo;
    }

    public List<NoticeScope> getNoticeScope() {
        // The empty list is stored, not just returned, so items a caller adds stay on this
        // history.
        if (noticeScope == null) {
            noticeScope = new ArrayList<>();
        }
        return noticeScope;
    }

    public List<ChangeOperation> getChangeOperations() {
        if (changeOperations == null) {
            changeOperations = new ArrayList<>();
        }
        return changeOperations;
    }

    public void setChangeOperations(List<ChangeOperation> changeOperations) {
        this.changeOperations = changeOperations;
    }

    public void setNoticeScope(List<NoticeScope> noticeScope) {
        this.noticeScope = noticeScope;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTakenOverBy() {
        return takenOverBy;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public String getSource() {
        return source;
    }

    public UserMeta getOwnerInfo() {
        // A fresh EmptyUserMeta is returned on each call and not kept, so changes made to it are
        // lost and two calls give different objects.
        if (ownerInfo == null) {
            return new UserMetaUtils.EmptyUserMeta();
        }
        return ownerInfo;
    }

    public MultiHistory getMultiApprovalHistory() {
        return multiApprovalHistory;
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public UserMeta getRealOperatorInfo() {
        // Only the first listed operator is returned; an empty or null list gives null, unlike
        // getOwnerInfo.
        if (!CollectionUtils.isNullOrEmptyList(realOperatorListInfo)) {
            return realOperatorListInfo.get(0);
        } else {
            return null;
        }
    }

    public boolean isEmptyMR() {
        return isEmptyMR;
    }

    public List<CommentHistory> getCommentHistories() {
        return commentHistories;
    }

    public CommentHistory getCommentHistory() {
        return commentHistory;
    }

    public void setCommentHistory(CommentHistory commentHistory) {
        this.commentHistory = commentHistory;
    }

    private boolean isEmptyMR;//是否为空审

    private List<UserMeta> realOperatorListInfo;

    @Expose
    private List<UserMeta> newScopeMbrInfo;

    private List<UserMeta> mrApproverListInfo;

    public List<UserMeta> getMrApproverListInfo() {
        return mrApproverListInfo;
    }
}

/*
 * A plain mutable bean for one follow record: who wrote it and when, its text and attachments, its
 * reply and like tallies, and the records it is linked to. Each getter returns the stored field
 * and each setter replaces it, with no checks or derived values. Any agreement between related
 * fields is therefore up to the code that fills the object.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

/**
 * A CRM follow record (comment) on a customer, opportunity or contract; subType tells its kind.
 */
public class CrmCommentModel implements Serializable {
    private long id;
    private long customerId;
    /**
     * customerName holds one name and customerNames a list; they are separate fields and neither
     * setter fills the other.
     */
    private String customerName;
    private List<String> customerNames;
    private String opportunityName;
    /**
     * createdById and createdByIdInfo are set independently; changing the id does not refresh the
     * UserMeta, so set both together.
     */
    private long createdById;
    private UserMeta createdByIdInfo;
    private long createdAt;
    private long ownerId;
    private String senderName;
    private String avatarUrl;
    private String content;
    private int status;
    /**
     * subType and subId are stored as given; nothing here checks them against customerId or
     * associations.
     */
    private int subType;
    private long subId;
    private String associateId;
    /**
     * attachment is a single string and newAttachments a list of file models; both are kept side
     * by side and neither is converted into the other.
     */
    private String attachment;
    private List<CommonFileModel> newAttachments;
    /**
     * replyCount and likeCount are stored numbers, not computed from likeList, so code that adds
     * or removes a like must update likeCount and likeList together.
     */
    private int replyCount;
    private int likeCount;
    /**
     * isLike is an int flag rather than a boolean, and any int is accepted.
     */
    private int isLike;
    private List<LikeModel> likeList;
    private Associations associations;

    public CrmCommentModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * List getters return the stored list itself, so a caller that changes it also changes this
     * model.
     */
    public List<String> getCustomerNames() {
        return customerNames;
    }

    public void setCustomerNames(List<String> customerNames) {
        this.customerNames = customerNames;
    }

    public String getOpportunityName() {
        return opportunityName;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public List<LikeModel> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<LikeModel> likeList) {
        this.likeList = likeList;
    }

    /**
     * Returns the same Associations object that is held here, so edits made through it are visible
     * on this record.
     */
    public Associations getAssociations() {
        return associations;
    }

    public void setAssociations(Associations associations) {
        this.associations = associations;
    }
}

/*
 * Holds the common fields of a detail response: author, text, counts, mention and read-receipt
 * lists, attachments, votes and tags. Its getters resolve the author from the embedded user
 * metadata first and from the plain id second. Two nested classes model a like entry and the vote
 * container. All three classes are Serializable, and the adapter classes above and below convert
 * them to and from JSON.
 */
package com.pelvara.app.oa.core.model;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微办公详情接口通用模型定义
 */
@JsonSerializable
public class BasicDetailModel implements Serializable {
    /**
     * Java serialization checks this ID, so changing it makes previously serialized instances fail
     * to load.
     */
    private static final long serialVersionUID = -7218022578887232763L;

    public String id;//唯一id
    public String createdById;//创建者id，对应联系人id
    public UserMeta createdByIdInfo;//创建者用户meta
    public String createdAt;//创建时间
    public String title;//标题
    public String content;//内容
    public String type;//类型
    public String commentCount;//评论数
    public String likeCount;//点赞数
    public String[] attachments;//旧版本附件
    public Long[] scope;//范围id列表
    public ArrayList<UserMeta> scopeInfo;//范围用户meta
    public Long[] atScope;//提醒范围id
    public ArrayList<UserMeta> atScopeInfo;//提醒范围用户meta列表
    public Long[] userScope;
    public ArrayList<Long> atUser;//提醒人id列表
    public ArrayList<UserMeta> atUserInfo;//提醒人用户meta列表
    public ArrayList<Long> atGroup;//提醒组id列表
    public ArrayList<UserMeta> atGroupInfo;//提醒组用户meta列表
    public ArrayList<Liker> likeList;//点赞用户列表
    public ArrayList<String> readReceipt;//已读人id列表
    public ArrayList<UserMeta> readReceiptInfo;//已读人用户Meta列表
    public ArrayList<String> unreadReceipt;//未读人id列表
    public ArrayList<UserMeta> unreadReceiptInfo;//未读人用户meta列表
    public List<CommonFileModel> newAttachments;//新版本附件
    public Long[] reportToIds;//审批人id
    public ArrayList<UserMeta> reportToIdsInfo;//审批人meta
    public ElementsObject elementsObject;//关联投票
    public RelateModel relate;//关联
    public String templateId;//模板id
    public List<EModel> returnFormatedContent;//表单样式字段
    public String tags;//标签
    public List<LabelModel> tagList;//标签列表

    /**
     * When the metadata object is present, its id wins even if createdById differs. For example,
     * metadata id "42" with createdById "7" returns "42".
     */
    public String getCreatedById() {
        if (createdByIdInfo != null) {
            return createdByIdInfo.id;
        }
        return createdById;
    }

    public String getCreatedByName() {
        return getCreatedByName("");
    }

    /**
     * Falls back in three steps. First comes the embedded metadata's fullname, returned even if
     * that name is null. Next is a contact looked up by createdById, used only when the id is
     * non-empty and the contact passes the validity check. Last is defaultName.
     */
    public String getCreatedByName(String defaultName) {
        if (createdByIdInfo != null) {
            return createdByIdInfo.fullname;
        }
        if (!TextUtils.isEmpty(createdById)) {
            Contact contact = Contact.fromId(createdById);
            if (Contact.isValidContact(contact)) {
                return contact.getFullName();
            }
        }
        return defaultName;
    }

    /**
     * Returns an empty string rather than null when no metadata is attached. Unlike the name
     * getter, it has no fallback through createdById.
     */
    public String getCreatedByAvatar() {
        if (createdByIdInfo != null) {
            return createdByIdInfo.avatar;
        }
        return "";
    }

    @JsonSerializable
    public static class Liker implements Serializable {
        private static final long serialVersionUID = 4257846793176629094L;
        public String id;
        public String createdById;
        public String createdAt;
        public UserMeta createdByIdInfo;
    }

    @JsonSerializable
    public static class ElementsObject implements Serializable {
        private static final long serialVersionUID = -2927812851876644656L;
        /**
         * Starts as an empty list so add and remove work on a fresh instance.
         */
        public ArrayList<VoteModel> voteList = new ArrayList<>();

        /**
         * Returns the backing list itself, so changes made through the result alter this object.
         */
        public List<VoteModel> getVotes() {
            return voteList;
        }

        public void addVote(VoteModel vote) {
            voteList.add(vote);
        }

        /**
         * addAll appends the given votes after the existing ones, in their list order.
         */
        public void addVotes(List<VoteModel> votes) {
            voteList.addAll(votes);
        }

        /**
         * List.remove(Object) drops only the first element that equals the given vote and does
         * nothing if none matches.
         */
        public void removeVote(VoteModel vote) {
            voteList.remove(vote);
        }
    }

}

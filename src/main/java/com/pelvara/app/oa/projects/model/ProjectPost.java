/*
 * Holds one post with its text, attachments, likes, counts, and mentioned users and groups, marked
 * for Gson and Java serialization.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ProjectPost implements Serializable {
    public String id;

    public String objectId;
    public String content; //正文
    public String oldContent;
    public String title; //标题
    public List<CommonFileModel> newAttachments;
    public int relatedStatus;
    public int relatedType;
    public ArrayList<BasicDetailModel.Liker> likeList;
    public String[] attachments;
    /**
     * Creation time is held as text here, unlike the long timestamps in ProjectModel.
     */
    public String createdAt;
    public String createdById;
    public List<AdditionModel> addition;
    public int likeCount;
    /**
     * Both counts are kept apart from likeList, so likeCount need not equal that list's size.
     */
    public int commentCount;

    public ArrayList<UserMeta> atUserInfo;
    public ArrayList<UserMeta> atGroupInfo;
    public String type; // 类型
    public int version;

}

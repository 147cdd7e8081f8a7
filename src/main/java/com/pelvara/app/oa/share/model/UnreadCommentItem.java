package com.pelvara.app.oa.share.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

@JsonSerializable
public class UnreadCommentItem implements Serializable{

    private static final long serialVersionUID = -5854387607209451241L;

    public long commentId;

    public long objectId;

    public String postShortCut;

    public ArrayList<String> postAttachments;

    public UserMeta postCreatorIdInfo;

    public ArrayList<CommonFileModel> postNewAttachments;

    public String commentContent;

    public ArrayList<String> commentAttachments;

    public ArrayList<CommonFileModel> commentNewAttachments; //新的附件

    public ArrayList<UserMeta> commentAtUserInfo;//@名称

    public ArrayList<UserMeta> commentAtGroupInfo; //@群ids

    public ArrayList<UserMeta> commentToAtUserInfo;//@名称

    public ArrayList<UserMeta> commentToAtGroupInfo; //@群ids

    public UserMeta sourceIdInfo;

    public String commentToContent;

    public ArrayList<String> commentToAttachments;

    public ArrayList<CommonFileModel> commentToNewAttachments; //新的附件

    public UserMeta commentToUserIdInfo;

    public long createdAt; // 创建时间

    public long unread;  //未读数
}

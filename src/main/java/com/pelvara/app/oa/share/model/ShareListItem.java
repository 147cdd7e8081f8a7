package com.pelvara.app.oa.share.model;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */
@JsonSerializable
public class ShareListItem implements Serializable {

    private static final long serialVersionUID = -6453580364148058561L;

    public String id;

    public UserMeta createdByIdInfo;

    public long createdAt; // 创建时间

    public long commentCount;  //评论数

    public long likeCount;  //点赞数

    public long unread;  //未读数

    public ArrayList<CommonFileModel> newAttachments;  //新的附件

    public ArrayList<String> attachments; //图片

    public String content; //文本内容

    public List<LikeIds> likeList;

    public boolean isLikedByMe;

    public List<LabelModel> tagList;

    public boolean isLikedByMe() {

        final String userId = Account.getInstance().getUserId();
        if (likeList != null && !likeList.isEmpty()) {
            for (LikeIds id : likeList) {
                if (userId.equals(id.createdById)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static class LikeIds implements Serializable {
        private static final long serialVersionUID = 1405571338385557338L;
        public String createdById;

    }


}

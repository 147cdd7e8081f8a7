/*
 * A plain data holder for one announcement row: public fields filled from JSON (the class is
 * marked @JsonSerializable), and Serializable so a whole row can be put in a Bundle or written to
 * a stream.
 */
package com.pelvara.app.oa.announce.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the announcement list ("announcements/list").
 */
@JsonSerializable
public class AnnounceListItem implements Serializable {
    public String id;
    public String title;
    public String content;
    public String createdAt;
    public String createdById;
    /**
     * createdById holds the author's id and createdByIdInfo the author's meta; nothing in this
     * class ties the two together, so either may be null while the other is set.
     */
    public UserMeta createdByIdInfo;
    /** 范围用户meta */
    public ArrayList<UserMeta> scopeInfo;
    /** 旧版本附件 (image paths) */
    public List<String> attachments;
    /** 新版本附件 */
    public List<CommonFileModel> newAttachments;
    public List<LabelModel> tagList;
    /**
     * annTypeId and annTypeName are separate strings, and nothing here checks that they name the
     * same type.
     */
    public String annTypeId;
    public String annTypeName;
}

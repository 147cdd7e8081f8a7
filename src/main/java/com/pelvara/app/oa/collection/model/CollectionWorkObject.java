/*
 * Content of a collected work item: text, place, due and end times, principal ids and two
 * attachment forms, a string array and a list of file models, which CollectionModel counts
 * separately.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Description: work对象
 */

@JsonSerializable
public class CollectionWorkObject implements Serializable {
    public String title;
    public String content;
    public String place;
    public String poi;
    public String dueDate;  // 何时到期
    public String[] principalIds;
    public String endAt;    // 结束时间
    public String outdoorType;
    public String[] attachments;    // 附件列表
    public List<CommonFileModel> newAttachments;
}

/*
 * One parsed entry of a comment's addition JSON, with an optional file link.
 */
package com.pelvara.app.oa.comment.model;

import com.lanritor.file.model.CommonFileModel;

/**
 * 评论额外的信息模型
 */
public class AdditionModel {
    public int type;
    public int from;
    public int len;
    public CommonFileModel link;
}

/*
 * Adds announcement fields on top of BasicDetailModel: content type, public period end, type id
 * and name, and the comment switch; isRichText is true only when contentType is 1.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class AnnouncementDetailModel extends BasicDetailModel {

    public static final int CONTENT_TYPE_RICHTEXT = 1;

    public int contentType;

    public long publicPeriodUntil;

    /**
     * 类型ID
     */
    public String annTypeId;

    /**
     * 类型名
     */
    public String annTypeName;

    /**
     * 是否开启评论 0-开启 1-关闭
     */
    public int forbidComment;

    public boolean isRichText(){
        return contentType == CONTENT_TYPE_RICHTEXT;
    }
}

/*
 * Adds the request fields for creating a notice on top of BasicCreateModel: type id and name,
 * receipt flag, public period end, content type and comment switch.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class CreateNoticeModel extends BasicCreateModel {
    /**
     * 分类id
     */
    public String annTypeId;
    /**
     * 分类名称
     */
    public String annTypeName;

    public String receiptRequired;

    /**
     * 公示期结束时间
     */
    public Long publicPeriodUntil;

    public int contentType;

    /**
     * 是否开启评论 0-开启 1-禁止
     */
    public int forbidComment;

    public void setRichText(boolean isRich){
        // true sets 1, the value AnnouncementDetailModel treats as rich text, and false sets 0.
        contentType = isRich?1:0;
    }

}

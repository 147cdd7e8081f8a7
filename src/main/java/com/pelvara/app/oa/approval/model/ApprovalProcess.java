/*
 * Holds one approval flow's settings: its id and type, whether it needs authorization, and its
 * single or multiple approver ids with their user metadata.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class ApprovalProcess implements Serializable {
    public long id; // 审批流id
    public int processType; // 审批流类型
    public boolean authRequired; // 审批流是否需要权限
    public List<Long> multiIds; // 多人审批流用户id
    public UserMeta idInfo; // 审批流userId信息
    public List<UserMeta> multiIdsInfo; // 审批流userIds信息
}

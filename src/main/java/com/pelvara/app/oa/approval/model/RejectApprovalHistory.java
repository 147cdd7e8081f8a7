/*
 * Wraps the reject items that RejectApprovalHistoryTypeAdapter reads and writes under the "items"
 * key.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class RejectApprovalHistory {
    public List<RejectItem> items;
}

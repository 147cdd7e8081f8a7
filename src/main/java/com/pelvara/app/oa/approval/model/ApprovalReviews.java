/*
 * Carries a list of approval flows together with a list of string ids, and is serialized through
 * ApprovalReviewsTypeAdapter.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class ApprovalReviews implements Serializable {
    public List<ApprovalFlow> items;
    public List<String> emptyMRIds;
}

/*
 * Approval list row that serves as a list entry and can also be wrapped as AssociateData. To wrap
 * it, the whole item is stored as JSON in meta. To unwrap it, that JSON is parsed back and the
 * wrapper's id, type and title are laid on top. Equality and hashing use id alone, and the current
 * approval node is found by scanning reviews.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 审批列表
 *
 */
@JsonSerializable
public class ApprovalListItem implements Serializable {

    /**
     * The history list types are the matching current list types plus 4, e.g. CURRENT_TO_ME 2 and
     * HISTORY_TO_ME 6.
     */
    public static final int LIST_TYPE_CURRENT_ALL = 0;
    public static final int LIST_TYPE_CURRENT_MY_APPROVAL = 1;
    public static final int LIST_TYPE_CURRENT_TO_ME = 2;
    public static final int LIST_TYPE_CURRENT_NOTIFY_ME = 3;
    public static final int LIST_TYPE_HISTORY_ALL = 4;
    public static final int LIST_TYPE_HISTORY_MY_APPROVAL = 5;
    public static final int LIST_TYPE_HISTORY_TO_ME = 6;
    public static final int LIST_TYPE_HISTORY_NOTIFY_ME = 7;

    private static final long serialVersionUID = 5850196020594428210L;

    public String id;
    public String number;//审批 编号
    public String title;//标题
    public String type;//类型
    public int status;//审批状态
    public boolean dealingMark;//是否需要我处理
    public UserMeta ownerInfo;//申请人
    public List<UserMeta> approvalListInfo;//审批列表信息
    public int bePushed;//是否是待通知类型
    public long lastUpdateTime;
    public ArrayList<History> reviews;
    public Map<String, List<String>> mrMap;
    public Meta meta;
    public long startTime;
    public List<UserMeta> realOperatorListInfo;//转交人
    public UserMeta approverInfo;//审批人
    public Map<String, Object> persistOwner;//账户持久权限 owner
    public int listType;

    @Override
    public boolean equals(Object o) {
        // Items are equal when their ids match, two null ids included, whatever their other
        // fields, so a set or map keeps only one row per id.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApprovalListItem that = (ApprovalListItem) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal items always hash alike; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * items and items.title must not be null. String.valueOf turns a null id into the text "null",
     * and meta holds the full JSON of the item, before any tag stripping, so the reverse
     * conversion can rebuild it.
     */
    public static AssociateData convertAssociate(ApprovalListItem items) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(items.id);
        // Only the <em> tags are removed from the title, e.g. "<em>Trip</em> request" becomes
        // "Trip request".
        associateData.title = items.title.replace("<em>", "").replace("</em>", "");
        associateData.type = items.type;
        associateData.meta = Convert.toJson(items);
        return associateData;
    }

    /**
     * A null argument gives an empty item. When meta is present the item is parsed from it, and
     * id, type and title from the wrapper then replace the parsed ones, so the title comes back
     * without the <em> tags.
     */
    public static ApprovalListItem convertAssociate(AssociateData associateDatas) {
        ApprovalListItem items = new ApprovalListItem();
        if (associateDatas == null) {
            return items;
        }
        if (associateDatas.meta != null) {
            items = Convert.fromJson(associateDatas.meta, ApprovalListItem.class);
        }
        items.id = associateDatas.id;
        items.type = associateDatas.type;
        items.title = associateDatas.title;
        return items;
    }

    /**
     * A null list gives an empty list; otherwise every item is converted in order, with the same
     * precondition on each item as the single-item version.
     */
    public static List<AssociateData> convertAssociate(List<ApprovalListItem> itemsList) {
        List<AssociateData> associateDataList = new ArrayList<>();
        if (itemsList != null) {
            for (ApprovalListItem item : itemsList) {
                associateDataList.add(convertAssociate(item));
            }
        }
        return associateDataList;
    }

    /**
     * A separate name is needed because an overload taking List<AssociateData> would erase to the
     * same signature as the method above.
     */
    public static List<ApprovalListItem> convertAssociate2(List<AssociateData> itemsList) {
        List<ApprovalListItem> associateDatas = new ArrayList<>();
        if (itemsList != null) {
            for (AssociateData item : itemsList) {
                associateDatas.add(convertAssociate(item));
            }
        }
        return associateDatas;
    }

    /**
     * Each setter returns this, so calls can be chained when building an item.
     */
    public ApprovalListItem setId(String id) {
        this.id = id;
        return this;
    }

    public ApprovalListItem setNumber(String number) {
        this.number = number;
        return this;
    }

    public ApprovalListItem setType(String type) {
        this.type = type;
        return this;
    }

    public ApprovalListItem setStatus(int status) {
        this.status = status;
        return this;
    }

    public ApprovalListItem setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
        return this;
    }

    public ApprovalListItem setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public ApprovalListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ApprovalListItem setListType(int type) {
        this.listType = type;
        return this;
    }

    /**
     * 某一审批节点是否处于无可选审批人状态
     */
    public boolean isEmptyRole(UserMeta operatorInfo){
        // Delegates with this item's mrMap and realOperatorListInfo as the data the check runs
        // against.
        return DataPreprocessUtil.allApproversUnavailable(operatorInfo, mrMap, realOperatorListInfo);
    }

    /**
     * 获取当前审批节点
     *
     * @return 当前审批节点 history
     */
    public History getCurrentApprovalNode() {
        // Returns the first entry in reviews order whose result is "0" or "9" and whose flowIndex
        // is not negative, or null when reviews is null or nothing matches.
        if (reviews == null) {
            return null;
        }
        for (History history : reviews) {
            if ((TextUtils.equals(history.getResult(), "0") || TextUtils.equals(history.getResult(), "9"))
                    && history.getFlowIndex() >= 0) {
                return history;
            }
        }
        return null;
    }

    /**
     * 当前审批节点是否为竞速审批
     */
    public boolean isRaceApproval() {
        // True only when a current node exists, it has a multi-approval history, and that
        // history's processItemType equals 2; otherwise false.
        History currentNode = getCurrentApprovalNode();
        if (currentNode != null
                && currentNode.getMultiApprovalHistory() != null
                && currentNode.getMultiApprovalHistory().getProcessItemType() == 2) {
            return true;
        }
        return false;
    }
}

/*
 * Holds the deserialized details of one approval document and answers questions about it from
 * those fields: its status code, its pending review step, whether the signed-in user owns it or
 * may approve it, and whether it contains asset controls. Several checks start from
 * getCurrentApprovalNode, which picks the pending entry out of reviews, and the current-user
 * checks read the account's user id. The three collection getters return fresh empty containers on
 * null so callers can iterate without checks. getStatusStr maps status codes to localized strings
 * through the application context.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonSerializable
public class ApprovalDetailModel implements Serializable {
    public String id;
    public String name;//名字
    public String type;//类型
    public String status;//状态
    public String owner;
    public UserMeta ownerInfo;
    /**
     * Single-approver id. isCurrentApprovalOperator reads it only when approverList is null, and
     * isCurrentNodeUseAuth only when approverList is null or empty.
     */
    public String approver;
    public String title;
    public String number;
    public String amount;
    public Double balance;//余额
    public String startTime;
    public String processId;

    public Meta meta;
    public ArrayList<String> process;
    public ArrayList<History> reviews;
    public ArrayList<ApprovalOptionsModel> categories;
    public ArrayList<TimeValuePair> containRestPeriods;//实际包含的休息日
    public ArrayList<TimeValuePair> containFestivalPeriods;//实际包含的节假日
    public boolean isBlocked;
    public Map<String, Object> persistOwner;
    public List<ApprovalProcess> advancedProcess;

    public IdName task;
    public String NCcomment;
    /**
     * Multi-approver ids as Longs. When non-null, even if empty, this list replaces approver in
     * isCurrentApprovalOperator.
     */
    public List<Long> approverList;
    public List<UserMeta> approvalListInfo;
    public UserMeta approverInfo;

    public List<String> realOperatorList;
    public List<UserMeta> realOperatorListInfo;
    /**
     * Maps a flow type key to role member ids. isApprovalRole flattens all the value lists and
     * looks for the user id among them.
     */
    public Map<String, List<String>> mrMap;
    public IdName project;
    public Map<String, Object> optionsProperties;
    public RelateModel relate;

    public ArrayList<String> scopeList;

    @Expose
    public List<HintModel> hints;
    public Map<String, Object> reviewFlow; //审批流数据,目前已知用于判断是否是系统流程
    /**
     * 本地使用字段
     */
    public boolean dealingMark;

    /**
     * Only a Boolean value counts, so a missing key, a null value or the string "true" all give
     * false.
     */
    public boolean propertiesIscaserequired() {
        boolean isCaseRequired = false;
        if (optionsProperties != null && optionsProperties.containsKey("isCaseRequired")) {
            Object temp = optionsProperties.get("isCaseRequired");
            if (temp instanceof Boolean) {
                isCaseRequired = (boolean) temp;
            }
        }
        return isCaseRequired;
    }

    @Override
    public String toString() {
        return "Reimburse [id=" + id + ", name=" + name + ", type=" + type + ", status=" + status
                + ", owner=" + owner + ", approver=" + approver + ", title=" + title + ", number="
                + number
                + ", amount=" + amount + ", startTime=" + startTime + ", processId=" + processId
                + ", meta=" + meta + ", process=" + process + ", reviews=" + reviews + ", categories="
                + categories + "]---------------------------------" + relate;
    }

    public boolean hasAssociate() {
        return relate != null && !relate.isEmpty();
    }

    public String getTitle() {
        // The first category's name wins; otherwise the meta title is used, or an empty string
        // when meta is null.
        if (categories != null && categories.size() > 0) {
            ApprovalOptionsModel approvalModuleModel = categories.get(0);
            if (approvalModuleModel != null && approvalModuleModel.getName() != null) {
                return approvalModuleModel.getName();
            }
        }
        return meta == null ? "" : meta.getTitle();
    }

    public String getId() {
        return id;
    }

    public UserMeta getOwnerInfo() {
        if (ownerInfo == null) {
            return UserMeta.EMPTY;
        }
        return ownerInfo;
    }

    public int getCurrentIndex() {
        History history = getCurrentApprovalNode();
        // -1 means no pending review node was found.
        return history == null ? -1 : history.getFlowIndex();
    }

    /**
     * 获取待审批的节点
     */
    public History getCurrentApprovalNode() {
        if (reviews == null) {
            return null;
        }
        for (int i = 0; i < reviews.size(); i++) {
            History history = reviews.get(i);
            // Result "0" or "9" marks a pending node, and entries with a negative flow index are
            // skipped. The first match in list order is returned.
            if (TextUtils.equals(history.getResult(), "0") || TextUtils.equals(history.getResult(), "9")) {
                if (history.getFlowIndex() >= 0) {
                    return history;
                }
            }
        }
        return null;
    }

    public boolean isApprovaled() {
        History history = getCurrentApprovalNode();
        if (history == null) {
            return false;
        }
        // Without multi-approval history the node's own result decides, and only "2" counts as
        // approved.
        if (history.getMultiApprovalHistory() == null) {
            return "2".equals(history.getResult());
        }

        List<History> datalist = history.getMultiApprovalHistory().getMultiHistory();
        // Scans sub-histories up to the first null entry and uses the first one whose real
        // operator is the signed-in user. For example, entries [A, null, B] never reach B.
        for (int i = 0; i < datalist.size(); i++) {
            if (datalist.get(i) == null) {
                break;
            }
            History temp = datalist.get(i);
            UserMeta userMeta = temp.getRealOperatorInfo();
            if (userMeta != null && userMeta.id.equals(Account.getInstance().getUserId())) {
                return "2".equals(temp.getResult());
            }
        }
        return false;
    }

    /**
     * Processing item type 1 is treated as parallel and 2 as race approval. Both need a pending
     * node that has multi-approval history.
     */
    public boolean isParallelApproval() {
        History history = getCurrentApprovalNode();
        return history != null
                && history.getMultiApprovalHistory() != null
                && history.getMultiApprovalHistory().getProcessItemType() == 1;
    }

    public boolean isRaceApproval() {
        History history = getCurrentApprovalNode();
        return history != null
                && history.getMultiApprovalHistory() != null
                && history.getMultiApprovalHistory().getProcessItemType() == 2;
    }

    public boolean processedInParallelApproval() {
        History history = getCurrentApprovalNode();
        // True for a pending node whose result is "9" rather than "0".
        return history != null && TextUtils.equals(history.getResult(), "9");
    }


    /**
     * 是否是系统流程
     */
    public boolean isSystemFlow() {
        if (reviewFlow != null && reviewFlow.containsKey("type")) {
            // Matches only when the value equals Integer 0 or the string "0"; other numeric types,
            // such as a Long or Double zero, give false.
            return reviewFlow.get("type").equals(0) || reviewFlow.get("type").equals("0");
        }
        return false;
    }

    public boolean isLastApprover() {
        if (reviews == null) {
            return false;
        }
        // i survives the loop. It stops at the first pending node, using the same test as
        // getCurrentApprovalNode, or reaches reviews.size() if there is none. With 3 reviews and
        // the pending one at index 2 the result is 2 == 2, true. With no pending node it is 3 !=
        // 2, false, and an empty list gives 0 != -1.
        int i = 0;
        for (; i < reviews.size(); i++) {
            History history = reviews.get(i);
            if (TextUtils.equals(history.getResult(), "0") || TextUtils.equals(history.getResult(), "9")) {
                if (history.getFlowIndex() >= 0) {
                    break;
                }
            }
        }
        return i == reviews.size() - 1;
    }

    /**
     * 是否含资产控件
     */
    public boolean containAssetControl() {
        // Only the first category's children are searched. A null or empty category list, a null
        // first category or one without children gives false.
        if (categories == null || categories.isEmpty() || categories.get(0) == null
                || !ArrayUtils.isNotEmpty(categories.get(0).children)) {
            return false;
        }

        return containAssetControl(categories.get(0).children);
    }

    private boolean containAssetControl(List<ApprovalOptionsModel> children) {
        if (children == null) {
            return false;
        }
        for (ApprovalOptionsModel optionsModel : children) {
            // A control counts when propertiesAssetControl says so. A subform is searched
            // recursively, but only through the children of its first child.
            if ("control".equals(optionsModel.getType()) && optionsModel.propertiesAssetControl()) {
                return true;
            } else if ("subform".equals(optionsModel.getType()) && optionsModel.children != null && !optionsModel.children.isEmpty()
                    && containAssetControl(optionsModel.children.get(0).children)) {
                return true;
            }
        }

        return false;
    }


    private List<String> getRealOperatorList() {
        if (realOperatorList == null) {
            // A new empty list is returned each time and never stored, so adding to it does not
            // change the model.
            return new ArrayList<>();
        }
        return realOperatorList;
    }

    public List<UserMeta> getRealOperatorListInfo() {
        if (realOperatorListInfo == null) {
            return new ArrayList<>();
        }
        return realOperatorListInfo;
    }

    public Map<String, List<String>> getMrMap() {
        if (mrMap == null) {
            return new HashMap<>();
        }
        return mrMap;
    }


    /**
     * 判断是否是审批角色 如果是 也允许审批
     */
    private boolean isApprovalRole(String userId) {
        // A role match needs a non-empty realOperatorList as well as a non-empty mrMap, even
        // though only the mrMap values are compared with userId.
        if (CollectionUtils.isNullOrEmptyList(getRealOperatorList())) {
            return false;
        }
        if (getMrMap().isEmpty()) {
            return false;
        }
        List<String> approval_mr_ids = new ArrayList<>();
        Set<String> allNodeRole = getMrMap().keySet();
        for (String flowType : allNodeRole) {
            List<String> roles = getMrMap().get(flowType);
            if (!CollectionUtils.isNullOrEmptyList(roles)) {
                approval_mr_ids.addAll(roles);
            }
        }
        return approval_mr_ids.contains(userId);
    }

    //判断当前用户是否是当前审批流程的审批人
    public boolean isCurrentApprovalOperator(String userId) {
        if (approverList == null) {
            // When approverList is present it replaces the single-approver check, and userId is
            // converted with StringUtils.toLong to match its Long entries. In either branch a
            // match from isApprovalRole also qualifies.
            return TextUtils.equals(approver, userId) || isApprovalRole(userId);
        } else {
            return approverList.contains(StringUtils.toLong(userId)) || isApprovalRole(userId);
        }
    }

    //判断当前用户是否是该审批流程的创建人
    public boolean isOwner(String userId) {
        return TextUtils.equals(owner, userId);
    }

    public boolean currentUserIsOwner() {
        return isOwner(Account.getInstance().getUserId());
    }

    public boolean currentUserIsOperater() {
        return isCurrentApprovalOperator(Account.getInstance().getUserId());
    }

    /**
     * 当前审批节点是否认证后审批
     */
    public boolean isCurrentNodeUseAuth() {
        if (advancedProcess == null) {
            return false;
        }
        // With neither a single approver nor any listed approvers there is nothing to match
        // against.
        if (approver == null && (approverList == null || approverList.isEmpty())) {
            return false;
        }

        //单选
        if (approverList == null || approverList.isEmpty()) {
            for (ApprovalProcess process : advancedProcess) {
                // Single approver: compared with each process id as a string, and the first
                // match's authRequired is returned.
                if (approver.equals("" + process.id)) {
                    return process.authRequired;
                }
            }
        } else {
            //多选审批
            for (ApprovalProcess process : advancedProcess) {
                // Multi-approver: the whole approverList must equal the process's multiIds;
                // sharing one member is not enough.
                if (approverList.equals(process.multiIds)) {
                    return process.authRequired;
                }
            }
        }

        return false;
    }

    /**
     * Each status check compares the string code: 0 isNotSubmit, 1 isRetract, 2 isProcessing, 3
     * isTurnDown, 4 isCompleted, 5 isTurnDownByAdmin, 6 isDeleted, 7 isDepute, 9 isPaid, 10
     * isAbolish. A null status matches none of them.
     */
    public boolean isNotSubmit() {
        return TextUtils.equals(status, String.valueOf(0));
    }

    public boolean isRetract() {
        return TextUtils.equals(status, String.valueOf(1));
    }

    public boolean isProcessing() {
        return TextUtils.equals(status, String.valueOf(2));
    }

    public boolean isTurnDown() {
        return TextUtils.equals(status, String.valueOf(3));
    }

    public boolean isCompleted() {
        return TextUtils.equals(status, String.valueOf(4));
    }

    public boolean isTurnDownByAdmin() {
        return TextUtils.equals(status, String.valueOf(5));
    }

    public boolean isDeleted() {
        return TextUtils.equals(status, String.valueOf(6));
    }

    public boolean isDepute() {
        return TextUtils.equals(status, String.valueOf(7));
    }

    public boolean isPaid() {
        return TextUtils.equals(status, String.valueOf(9));
    }

    public boolean isAbolish() {
        return TextUtils.equals(status, String.valueOf(10));
    }

    public boolean canReSubmit() {
        // Resubmission is allowed for status codes 0, 1, 3 and 5.
        return isNotSubmit() || isRetract() || isTurnDown() || isTurnDownByAdmin();
    }

    public String getStatusStr() {
        String str = "";
        if (status == null) {
            return str;
        }
        // Codes 4 and 9 both show the pass string. Code 8 and any unknown code leave the result
        // empty.
        switch (status) {
            case "0":
                str = App.application.getString(R.string.not_submit);//未提交
                break;
            case "1":
                str = App.application.getString(R.string.approval_repeal);//已撤销
                break;
            case "2":
                str = App.application.getString(R.string.examining);//审批中
                break;
            case "3":
                str = App.application.getString(R.string.turn_down_status);//已驳回
                break;
            case "4":
                str = App.application.getString(R.string.pass);//已通过
                break;
            case "5":
                str = App.application.getString(R.string.turn_down_admin);//已驳回
                break;
            case "6":
                str = App.application.getString(R.string.approval_delete);//已删除
                break;
            case "7":
                str = App.application.getString(R.string.depute_status);//已委派
                break;
            case "9":
                str = App.application.getString(R.string.pass);
                break;
            case "10":
                str = App.application.getString(R.string.reimburse_del_status);
                break;
            default:
                break;
        }
        return str;
    }
}

/*
 * Serializable record of one node in an approval history, with its timing, owner, actual operator,
 * result code, cause, files, mentions, diff and notice data. Its display methods turn the int
 * result and nodeType into Chinese labels, colour and icon resource ids, and a remark prefix. For
 * result 0 the output depends on the isApproval flag. That flag starts false and is only raised by
 * setApproval, so setApproval must run on the pending node before these methods are read, or the
 * node shows as not reached.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.NoticeScope;
import com.pelvara.app.oa.projects.contract.model.ApprovalHistoryDiffModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

public class ReviewNodesModel implements Serializable {
    private String flowIndex;
    private long startTime; //开始时间
    private long endTime; //结束时间
    private ApprovalPeopleModel owner;
    private String realOperator;
    private UserMeta realOperatorInfo;
    private int result; //审批结果
    private String cause; //拒绝原因，备注( 驳回，作废，通过 )
    private List<CommonFileModel> images; //图片
    private List<CommonFileModel> attachments; //附件
    private CommonFileModel signature; //签名
    private int nodeType;
    private List<ReviewNodesModel> multiHistory;
    private String[] atUsers;
    private List<UserMeta> atUsersInfo;
    private ApprovalHistoryDiffModel diff;
    private List<Long> newScopeMbr;
    private List<UserMeta> newScopeMbrInfo;
    private List<NoticeScope> noticeScope;

    public String getFlowIndex() {
        return flowIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ApprovalPeopleModel getOwner() {
        return owner;
    }

    public String getRealOperator() {
        return realOperator;
    }

    public UserMeta getRealOperatorInfo() {
        return realOperatorInfo;
    }

    public int getResult() {
        return result;
    }

    public String getCause() {
        return cause;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public int getNodeType() {
        return nodeType;
    }

    public List<ReviewNodesModel> getMultiHistory() {
        return multiHistory;
    }

    public String[] getAtUsers() {
        return atUsers;
    }

    public List<UserMeta> getAtUsersInfo() {
        return atUsersInfo;
    }

    public ApprovalHistoryDiffModel getDiff() {
        return diff;
    }

    /**
     * 返回节点类型的文字描述
     *
     * @return String
     */
    public String getNodeTypeText() {
        // Unlisted node types, including 0, yield an empty string rather than null, so appending
        // the result to a name adds nothing.
        String text = "";
        switch (nodeType) {
            case 1:
                text = " - 平行审批";
                break;
            case 2:
                text = " - 抢占审批";
                break;
        }
        return text;
    }

    /**
     * 返回审批状态的文字描述
     *
     * @return String
     */
    public String getstatusText() {
        // Starts null, so result codes with no case below, such as 3, 4, 7, 11 or 12, return null.
        String text = null;
        switch (result) {
            case 0:
                // Result 0 reads "审批中" (in approval) once setApproval has run, otherwise "未到达"
                // (not reached).
                text = isApproval() ? "审批中" : "未到达";
                break;
            case 1:
                text = "已通过";
                break;
            case 2:
                text = "驳回";
                break;
            case 5:
                text = "作废";
                break;
            case 6:
                text = "已撤回";
                break;
            case 8:
                text = "提交";
                break;
            case 9:
                text = "提交修改申请";
                break;
        }
        return text;
    }

    public int getTextColor() {
        // Any non-zero result gives color_333333; result 0 gives official_blue after setApproval
        // and color_999999 before it, e.g. result 0 on an unmarked node gives color_999999.
        return result != 0 ? R.color.color_333333 : isApproval() ? R.color.official_blue : R.color.color_999999;
    }

    /**
     * 返回备注和原因的文字描述
     *
     * @return String
     */
    public String getRemark() {
        // A null or empty cause returns null rather than a bare prefix.
        if (TextUtils.isEmpty(cause)) {
            return null;
        }
        // Only results 1, 2 and 5 get a prefix; e.g. result 2 with cause "late" returns "原因:late",
        // while result 6 returns the cause unchanged.
        String text = "";
        switch (result) {
            case 1:
                text = "备注:";
                break;
            case 2:
                text = "原因:";
                break;
            case 5:
                text = "理由:";
                break;
        }
        return text + cause;
    }

    /**
     * 返回审批人文字描述
     *
     * @return String
     */
    public String getOwnerText() {
        String text = null;
        switch (result) {
            case 0:
            case 1:
            // Results 11 and 12 share the handler label, although getstatusText and getResId have
            // no case for them.
            case 11:
            case 12:
                text = "经办人：";
                break;
            case 2:
                text = "驳回人：";
                break;
            case 5:
                text = "作废人：";
                break;
            case 6:
                text = "撤回人：";
                break;
            case 8:
            case 9:
                text = "提交人：";
                break;
        }
        return text;
    }

    /**
     * 返回图标的资源id
     *
     * @return int
     */
    public int getResId() {
        // Stays 0, which is never a valid Android resource id, for results without a case.
        int resid = 0;
        switch (result) {
            case 0:
                resid = isApproval() ? R.drawable.approval_history_pending : R.drawable.aproval_history_unreach;
                break;
            case 1:
                resid = R.drawable.contract_approval_history_tg_icon;
                break;
            case 2:
            // Results 2 and 5 share one icon.
            case 5:
                resid = R.drawable.contract_approval_history_bh_icon;
                break;
            case 6:
                resid = R.drawable.contract_approval_history_retract_icon;
                break;
            case 8:
            case 9:
                resid = R.drawable.contract_approval_history_draft_icon;
                break;
        }
        return resid;
    }

    /**
     * Not transient, so it is written out with the rest of the object during Java serialization.
     */
    private boolean isApproval = false;

    public boolean isApproval() {
        return isApproval;
    }

    /**
     * Marks this node and, recursively, every node in its multiHistory as pending; no method sets
     * the flag back to false.
     */
    public void setApproval() {
        //判断一个node是否是待审批节点
        isApproval = true;
        // Guards nodes without nested history, since calling size on a null list would throw.
        if (null == multiHistory) return;
        for (int i = 0; i < multiHistory.size(); i++) {
            multiHistory.get(i).setApproval();
        }
    }

    public List<Long> getNewScopeMbr() {
        return newScopeMbr;
    }

    public List<UserMeta> getNewScopeMbrInfo() {
        return newScopeMbrInfo;
    }

    public List<NoticeScope> getNoticeScope() {
        return noticeScope;
    }
}

/*
 * Builds one line of status content inside a SingleLineLayout, with a short hint label on its
 * left. The line is made by appending text, label and icon views one after another.
 * showSelectedFlow previews a chosen approval flow, showing none, abnormal, or the members of a
 * system or custom flow. initWithDetailAndApprovalReviews shows the state of an existing approval
 * and, while it is processing, its operators. Both methods first empty the container, so each call
 * replaces the whole line. Every child goes through addStatusView at index -1, which appends it.
 * Flow members come from buildFlowItem and operators from buildApprovalOperatorList; both add
 * state suffixes through buildUserStatus.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalSelectActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalProcess;
import com.pelvara.app.oa.approval.util.ChangeHistoryPreprocessUtil;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.util.List;
import java.util.Map;

public class ApprovalDetailStatusView extends RelativeLayout {

    private SingleLineLayout mStatusViewContainer;
    private TextView mStatusHintTv;
    private View mStatusArrowView;

    public ApprovalDetailStatusView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 展示审批流
     * @param concernList     无可用成员的部门或角色ID
     * @param clickable      是否可点击
     * @param approvalFlows  审批流集合
     * @param selectedFlow   选中的审批流
     * @param sourceId       来源ID
     */
    public void showSelectedFlow(final List<String> concernList, final boolean clickable, final List<ApprovalFlow> approvalFlows,
                                 final ApprovalFlow selectedFlow, final String sourceId) {
        // Clearing first keeps repeated calls from appending a second copy to the old line.
        if (mStatusViewContainer.getChildCount() > 0) {
            mStatusViewContainer.removeAllViews();
        }

        // An empty or null flow list, or no selected flow, gives the "none" state with a single
        // grey text item.
        if (CollectionUtils.isNullOrEmptyList(approvalFlows) || selectedFlow == null) {
            //没有可用的审批流
            mStatusHintTv.setText("无");
            mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
            addTextStatusView("无审批流", R.color.color_cccccc);
        } else {
            // An abnormal flow shows only its hint and a grey note; its members are not drawn.
            if (!selectedFlow.isNormal) {
                //审批流异常
                mStatusHintTv.setText("异常");
                mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
                addTextStatusView("审批流异常", R.color.color_cccccc);
            } else {
                // System and custom flows differ only in the hint text and background. A flow that
                // is neither leaves the hint as it was and the container empty.
                if (selectedFlow.isSystemFlow()) {
                    //系统流程
                    mStatusHintTv.setText("系统");
                    mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
                    assembleApprovalFlowView(concernList, selectedFlow);
                } else if (selectedFlow.isCustomFlow()) {
                    //自定义流程
                    mStatusHintTv.setText("自定义");
                    mStatusHintTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
                    assembleApprovalFlowView(concernList, selectedFlow);
                }
            }
        }
        // The listener is set on every path, the "none" state included. clickable decides whether
        // a tap opens the flow selection screen with the current flow, the list and sourceId, or
        // only shows a toast.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    ApprovalSelectActivity.navApprovalSelectActivity(getContext(), selectedFlow, approvalFlows, sourceId);
                } else {
                    Toast.makeText(getContext(), R.string.approval_flow_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void initWithDetailAndApprovalReviews(final ApprovalDetailModel model) {
        mStatusHintTv.setText("状态");
        mStatusHintTv.setBackgroundResource(R.drawable.approval_flows_status);
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift for
        // unsubmitted approvals.
        mStatusArrowView.setVisibility(model.isNotSubmit() ? INVISIBLE : VISIBLE);
        if (mStatusViewContainer.getChildCount() > 0) {
            mStatusViewContainer.removeAllViews();
        }

        // Only submitted approvals get the tap that logs the event and opens the change history.
        if (!model.isNotSubmit()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10067");
                    ChangeHistoryPreprocessUtil.showHistory(getContext(), model);
                }
            });
        }

        // The branches are checked in order and the first match wins. Status text is grey for
        // draft or retracted, red for rejected, deleted or abolished, and blue for deputed, paid,
        // completed or processing. A status that matches no branch adds nothing to the line.
        if (model.isNotSubmit() || model.isRetract()) { //待提交或已撤回
            addTextStatusView(model.getStatusStr(), R.color.color_999999);
        } else if (model.isTurnDown() || model.isTurnDownByAdmin() || model.isDeleted() || model.isAbolish()) {
            //被拒绝、管理员驳回、已删除、废弃
            addTextStatusView(model.getStatusStr(), R.color.text_red);
        } else if (model.isDepute() || model.isPaid() || model.isCompleted()) {
            //委托、已支付、已完成
            addTextStatusView(model.getStatusStr(), R.color.approval_status_blue);
        } else if (model.isProcessing()) { //审批中
            // The blocked icon goes in before the status text, so it appears at the start of the
            // line.
            if (model.isBlocked) {
                addStatusView(ContentItemType.ICON, 0, R.drawable.approval_history_blocked, 0, 0, null);
            }
            addTextStatusView(model.getStatusStr(), R.color.approval_status_blue);
            assembleProcessingStatus(model);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approval_detail_status_view_layout, this, true);
        setBackgroundResource(R.drawable.list_item_selector);
        setPadding(0, Utils.dpToPx(10.0F), 0, Utils.dpToPx(10.0F));

        mStatusViewContainer = (SingleLineLayout) findViewById(R.id.approve_status_value);
        mStatusHintTv = (TextView) findViewById(R.id.approve_status_title);
        mStatusArrowView = findViewById(R.id.approve_status_right_arrow);
    }

    /**
     * With no approver list, only approverInfo is shown and passed as last, so no separator
     * follows it. Otherwise every entry except the final one gets a separator: three approvers A,
     * B and C without race approval read "A,B,C".
     */
    private void assembleProcessingStatus(ApprovalDetailModel model) {
        //无审批人列表时只显示当前审批人
        if (CollectionUtils.isNullOrEmptyList(model.approvalListInfo)) {
            buildApprovalOperatorList(model.approverInfo, model.getMrMap(), model.getRealOperatorListInfo(), true, model.isRaceApproval());
        } else {
            for (int i = 0; i < model.approvalListInfo.size(); i++) {
                buildApprovalOperatorList(model.approvalListInfo.get(i), model.getMrMap(),
                        model.getRealOperatorListInfo(),
                        i == model.approvalListInfo.size() - 1,
                        model.isRaceApproval());
            }
        }
    }

    /**
     * 展示审批流逻辑
     * @param concernList   无可用成员的部门或角色ID
     * @param approvalFlow  审批流
     */
    private void assembleApprovalFlowView(List<String> concernList, ApprovalFlow approvalFlow) {
        if (approvalFlow == null) return;
        // A flow with no advanced steps is shown by its title alone.
        if (CollectionUtils.isNullOrEmptyList(approvalFlow.getAdvancedProcess())) {
            addTextStatusView(approvalFlow.title, R.color.color_333333);
        } else {
            // isBlocked only goes from false to true. One unavailable counted member anywhere in
            // the flow is enough to add the blocked icon at the end.
            boolean isBlocked = false;
            for (int i = 0; i < approvalFlow.getAdvancedProcess().size(); i++) {
                ApprovalProcess process = (ApprovalProcess) approvalFlow.getAdvancedProcess().get(i);
                // The multi-member path needs both lists to be non-empty. j runs over
                // multiIdsInfo's size and reads multiIds at the same index, so the two lists are
                // paired by position.
                if (!CollectionUtils.isNullOrEmptyList(process.multiIdsInfo) &&
                        !CollectionUtils.isNullOrEmptyList(process.multiIds)) {
                    for (int j = 0, size = process.multiIdsInfo.size(); j < size; j++) {
                        UserMeta userMeta = null;
                        long id = 0;
                        if (process.multiIdsInfo != null) {
                            userMeta = process.multiIdsInfo.get(j);
                        }
                        if (process.multiIds != null) {
                            id = process.multiIds.get(j);
                        }
                        boolean blockOrDeletedBuild = buildFlowItem(concernList, userMeta, id);
                        if (!isBlocked) {
                            // Inside a multi-member step, only processType 1 lets a member's state
                            // mark the flow blocked. A single-member step always counts.
                            if (process.processType == 1) {
                                isBlocked = blockOrDeletedBuild;
                            }
                        }
                        if (j != process.multiIdsInfo.size() - 1) {
                            // Members within a step are joined by "/" when processType is 2 and by
                            // "," otherwise, and steps are joined by ">". For example, a type-1
                            // step of A and B followed by a step of C reads "A,B>C".
                            if (process.processType == 2) {
                                addTextStatusView("/", R.color.color_333333);
                            } else {
                                addTextStatusView(",", R.color.color_333333);
                            }
                        }
                    }
                } else {
                    boolean blockOrDeletedBuild = buildFlowItem(concernList, process.idInfo, process.id);
                    if (!isBlocked) {
                        isBlocked = blockOrDeletedBuild;
                    }
                }
                if (i != approvalFlow.getAdvancedProcess().size() - 1) {
                    addTextStatusView(">", R.color.color_333333);
                }
            }
            // The icon is appended after the last step when the flow is abnormal or any counted
            // member was unavailable.
            if (!approvalFlow.isNormal || isBlocked) {
                addStatusView(ContentItemType.ICON, 0, R.drawable.approval_history_blocked, 0, 0, null);
            }
        }
    }

    /**
     * When no UserMeta is given, it is looked up from the contact id. If it is still null, nothing
     * is drawn and true is returned, so the caller treats the entry as blocked. Types 15 and 6
     * (department or role) are drawn as a green label, with a "no available members" note when
     * their id is in concernList. People are drawn as plain text. The result is true for a
     * deleted, blocked, departed or unactivated entry.
     */
    private boolean buildFlowItem(List<String> concernList, UserMeta userMeta, long id) {
        if (userMeta == null) {
            userMeta = UserMeta.contact(Contact.fromId(id));
        }
        if (userMeta == null) return true;
        boolean isBlockedOrDeleted = false;
        if (15 == userMeta.type || 6 == userMeta.type) { //部门或角色
            addStatusView(ContentItemType.LABEL, -1, 0, R.drawable.label_bg, R.color.color_20D152, userMeta.fullname);
            buildUserStatus(userMeta);
            if (concernList.contains(userMeta.id)) {
                addTextStatusView("(无可用成员)", R.color.approval_status_red);
            }
        } else {
            addTextStatusView(userMeta.fullname, R.color.color_333333);
            buildUserStatus(userMeta);
        }

        if (userMeta.isDeleted() || userMeta.isBlocked() || userMeta.isLeave() || userMeta.isUnActivated()) {
            isBlockedOrDeleted = true;
        }
        return isBlockedOrDeleted;
    }

    /**
     * A null entry is skipped, and then no separator is added either. A deleted department or role
     * shows only its deleted suffix. Any other department or role is checked by
     * DataPreprocessUtil.allApproversUnavailable against the dynamic approver map and the real
     * operators, and gets a red note when none is usable. People are drawn in blue followed by
     * their state suffix.
     */
    private void buildApprovalOperatorList(UserMeta userMeta, Map<String, List<String>> dynamicApproverPairs,
                                           List<UserMeta> operatorListInfo, boolean isLastOnOperatorList,
                                           boolean isRaceCreateApproval) {
        if (userMeta == null) {
            return;
        }

        if (15 == userMeta.type || 6 == userMeta.type) { //部门或角色
            addStatusView(ContentItemType.LABEL, -1, 0, R.drawable.label_bg, R.color.color_20D152, userMeta.fullname);
            if (userMeta.isDeleted()) { //已删除的部门或者角色，展示删除。
                buildUserStatus(userMeta);
            } else {
                if (DataPreprocessUtil.allApproversUnavailable(userMeta, dynamicApproverPairs, operatorListInfo)) {
                    addTextStatusView("(无可用成员)", R.color.approval_status_red);
                }
            }
        } else {
            addTextStatusView(userMeta.fullname, R.color.official_blue);
            buildUserStatus(userMeta);
        }

        // Race approval joins operators with "/" and other approvals with ",".
        if (!isLastOnOperatorList) {
            addTextStatusView(isRaceCreateApproval ? "/" : ",", R.color.official_blue);
        }
    }

    /**
     * At most one suffix is shown, in priority order: blocked, deleted, unactivated, then
     * departed. A deleted approval role gets its own "role deleted" wording.
     */
    private void buildUserStatus(UserMeta userMeta) {
        if (userMeta.isBlocked()) {
            addTextStatusView("(已停用)", R.color.approval_status_red);
        } else if (userMeta.isDeleted()) {
            addTextStatusView(userMeta.isApprovalRole() ? "(角色已删除)" : "(已删除)", R.color.approval_status_red);
        } else if (userMeta.isUnActivated()) {
            addTextStatusView("(未激活)", R.color.approval_status_red);
        } else if (userMeta.isLeave()) {
            addTextStatusView("(已离职)", R.color.approval_status_red);
        }
    }

    private void addTextStatusView(String content, @ColorRes int textColor){
        addStatusView(ContentItemType.TEXT, -1, 0, 0, textColor, content);
    }

    /**
     * Index -1 appends the child at the end. Each type uses only some of the parameters: ICON uses
     * iconRes and a fixed 14dp square; LABEL uses processBg, textColor, content and 10dp side
     * padding; TEXT uses textColor and content. LABEL and TEXT views are single-line and cut long
     * text with an ellipsis at the end.
     */
    private void addStatusView(@NonNull ContentItemType type, int index,
                               @DrawableRes int iconRes, @DrawableRes int processBg, @ColorRes int textColor, String content) {
        switch (type) {
            case ICON :
                ImageView iconImageView = new ImageView(getContext());
                iconImageView.setImageResource(iconRes);
                FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(Utils.dpToPx(14.0F), Utils.dpToPx(14.0F));
                mStatusViewContainer.addView(iconImageView, index, iconLayoutParams);
                break;
            case LABEL :
                TextView labelTextView = new TextView(getContext());
                labelTextView.setSingleLine();
                labelTextView.setEllipsize(TextUtils.TruncateAt.END);
                labelTextView.setText(content);
                labelTextView.setTextColor(getResources().getColor(textColor));
                labelTextView.setBackgroundResource(processBg);
                labelTextView.setPadding(Utils.dpToPx(10.0F), 0, Utils.dpToPx(10.0F), 0);
                mStatusViewContainer.addView(labelTextView, index);
                break;
            case TEXT :
                TextView textView = new TextView(getContext());
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(content);
                textView.setTextColor(getResources().getColor(textColor));
                mStatusViewContainer.addView(textView, index);
                break;
        }
    }

    /**
     * Picks which kind of child addStatusView creates.
     */
    public enum ContentItemType {
        ICON,   //img
        LABEL,  //部门或角色
        TEXT;   //单个文本
    }
}

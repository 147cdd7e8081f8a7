/*
 * Builds a vertical timeline of contract approval steps from an ApprovalModel. setStatus walks the
 * review nodes, marks the first node with result 0 as the current step, and adds one status row
 * per node. Nodes with a non-empty multi-history list get one sub-row per participant through
 * addMultiHistory and addMultiView; the others get a single detail row plus notice-scope rows
 * through addSingleHistory. setstatusView picks each row's icon and label, and assembleRoleHint
 * builds the colored name text, reading the mrMap that setStatus stores first. setStatus only
 * appends rows, so call clearViews before showing the model again.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryAttachmentsActivity;
import com.pelvara.app.oa.approval.model.NoticeScope;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.projects.contract.ContractHistoryDetailActivity;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.model.approval.ReviewNodesModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContractHighApproveStatusView extends LinearLayout {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * This flag is set once and reset only by clearViews(). Only the first result-0 node seen
     * across the setStatus calls since the last clear is marked as the current step.
     */
    private boolean hasSetPendingState = false;
    /**
     * Opening and closing HTML font tags; text placed between them is colored #20d152.
     */
    public static final String START_FONT_TAG = "<font color=\"#20d152\">";
    public static final String END_FONT_TAG = "</font>";
    /**
     * Maps a role assignee id to a list of ids; set on every successful setStatus. In
     * assembleRoleHint, a pending role whose id maps to a missing or empty list gets the "(无可用成员)"
     * suffix.
     */
    public Map<String, List<String>> mrMap;
    /**
     * Read only by addSingleHistory; multi-history rows never show the tag.
     */
    private boolean contractStatus;//为true时显示新增/修改标签

    public ContractHighApproveStatusView(Context context) {
        super(context);
        init(context);
    }

    public ContractHighApproveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; the vertical orientation stacks the rows added by setStatus.
     */
    private void init(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * A null model or a null or empty node list returns at once, leaving the existing rows,
     * contractStatus and mrMap unchanged. Each row is inserted at index 0, so the list shows in
     * reverse: nodes [n0, n1, n2, n3] display top to bottom as n3, n2, n1, n0.
     */
    public void setStatus(final ApprovalModel approvalModel, boolean contractStatus) {
        if (approvalModel == null || approvalModel.getAllReviewNodes() == null || approvalModel.getAllReviewNodes().isEmpty()) {
            return;
        }
        this.contractStatus = contractStatus;
        mrMap = approvalModel.getMrMap();
        List<ReviewNodesModel> reviewNodes = approvalModel.getAllReviewNodes();
        for (int i = 0; i < reviewNodes.size(); i++) {
            final ReviewNodesModel node = reviewNodes.get(i);
            // Example: results [1, 1, 0, 0] mark only the node at index 2 as current, so index 3
            // renders as "未到达". A second setStatus without clearViews marks no node, because the
            // flag is still set.
            if(node.getResult() == 0 && !hasSetPendingState){
                node.setApproval();
                hasSetPendingState = true;
            }
            // Parallel steps with participant history use the multi layout; every other node uses
            // the single-approver layout.
            if (node.getMultiHistory() != null && !node.getMultiHistory().isEmpty()) {
                addMultiHistory(node, approvalModel);
            } else {
                addSingleHistory(node, approvalModel);
            }
        }
    }

    /**
     * Resets the flag together with the rows so the next setStatus can mark a pending node again.
     */
    public void clearViews(){
        removeAllViews();
        hasSetPendingState = false;
    }

    private void addSingleHistory(final ReviewNodesModel node, ApprovalModel approvalModel) {
        // Inflated without a parent, so the layout params are set explicitly before the row is
        // added.
        View view = mInflater.inflate(R.layout.approve_status_item, null);
        ImageView statusIcon = view.findViewById(R.id.approval_status);
        TextView statusText = view.findViewById(R.id.status);
        TextView modifyOrNewApp = view.findViewById(R.id.status1); //新增/修改申请
        TextView flowTypeIcon = view.findViewById(R.id.flow_type_icon);
        LinearLayout linearLayout = view.findViewById(R.id.approval_history);

        // An empty label makes the pending and approved labels read "审批中" and "已通过" with no
        // suffix.
        setstatusView(node, statusIcon, statusText, flowTypeIcon, "");

        //新增/修改申请
        if(contractStatus){
            setModifyOrNew(node.getResult(),modifyOrNewApp);
        }

        //修改申请，查看详情
        if(node.getResult() == 9 && node.getDiff() != null){
            flowTypeIcon.setVisibility(View.VISIBLE);
            flowTypeIcon.setBackground(null);
            flowTypeIcon.setTextColor(getResources().getColor(R.color.official_blue));
            String seeDetailStr = "查看详情";
            SpannableStringBuilder style = new SpannableStringBuilder(seeDetailStr);
            style.setSpan(new UnderlineSpan(), 0, seeDetailStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            flowTypeIcon.setText(style);
            flowTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContractHistoryDetailActivity
                            .start(getContext(),
                                    node.getDiff(),
                                    node.getOwner().getAssigneeInfo());
                }
            });
        }
        // The approver detail goes into the row's history container first; addNoticeScope then
        // fills the row's separate scope container.
        addSingleView(node, approvalModel, linearLayout);
        addNoticeScope(node, view);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Index 0 puts later nodes above earlier ones.
        addView(view, 0);
    }


    /**
     * Hides the scope label and container when the node has no notice scope. Otherwise it adds one
     * compact row per entry, reusing the multi-approver layout with its remark, timeline and
     * status icon hidden.
     */
    private void addNoticeScope(ReviewNodesModel node, View parent) {
        final TextView scopeLabel = parent.findViewById(R.id.notice_scope);
        final LinearLayout scopeLayout = parent.findViewById(R.id.scope_container);
        if (node.getNoticeScope() == null || node.getNoticeScope().isEmpty()) {
            scopeLabel.setVisibility(View.GONE);
            scopeLayout.setVisibility(View.GONE);
            return;
        }
        scopeLabel.setVisibility(View.VISIBLE);
        scopeLayout.setVisibility(View.VISIBLE);
        for (NoticeScope scope : node.getNoticeScope()) {
            View view = mInflater.inflate(R.layout.approval_history_multi_layout, scopeLayout, false);
            TextView assigneeName = view.findViewById(R.id.history_name);
            TextView scopeReadTime = view.findViewById(R.id.history_time);
            TextView scopeRemark = view.findViewById(R.id.history_cause);
            View timeLine = view.findViewById(R.id.time_line);
            View timeLineTop = view.findViewById(R.id.time_line_top);
            ImageView status = view.findViewById(R.id.approval_status);

            scopeRemark.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
            timeLineTop.setVisibility(View.GONE);
            status.setVisibility(View.GONE);

            // Read entries show the formatted end time and "name-已阅" with only the last two
            // characters green. For the name "A", the text is "A-已阅" and the span covers indices 2
            // to 4.
            if (scope.isRead()) {
                scopeReadTime.setText(DateUtils.formatDate(scope.getEndTime()));
                SpannableString str = new SpannableString(String.format("%s-已阅", scope.getOwnerInfo().fullname));
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)), str.length() - 2, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                assigneeName.setText(str);
            } else {
                // Unread entries show "未阅" in the time slot and the whole name in grey.
                scopeReadTime.setText("未阅");
                assigneeName.setTextColor(getResources().getColor(R.color.color_999999));
                assigneeName.setText(scope.getOwnerInfo().fullname);
            }
            scopeLayout.addView(view);
        }
    }

    /*
    新增、修改申请
     */
    private void setModifyOrNew(int approvalStatus,TextView modifyOrNew){
        // Any result other than 8 or 9 leaves the tag view exactly as inflated.
        if(approvalStatus == 8){//新增
            modifyOrNew.setVisibility(View.VISIBLE);
            modifyOrNew.setText("新增");
            modifyOrNew.setTextColor(getResources().getColor(R.color.color_288FBF));
            modifyOrNew.setBackgroundResource(R.drawable.shape_288fbf_stroke);
        }else if(approvalStatus == 9){//编辑、修改
            modifyOrNew.setVisibility(View.VISIBLE);
            modifyOrNew.setText("修改");
            modifyOrNew.setTextColor(getResources().getColor(R.color.project_green));
            modifyOrNew.setBackgroundResource(R.drawable.shape_1ab394_stroke);
        }
    }

    /*
    正常视图，只有一个审批人
     */
    private void addSingleView(final ReviewNodesModel node, ApprovalModel approvalModel, LinearLayout parent) {
        // Fills the single-approver detail block; the caller adds the status header separately
        // through setstatusView.
        View view = mInflater.inflate(R.layout.approval_history_content_layout, parent, false);
        TextView ownerText = view.findViewById(R.id.history_name_hint);
        TextView assigneeText = view.findViewById(R.id.history_name);
        TextView endTimeText = view.findViewById(R.id.history_time);
        TextView remarkText = view.findViewById(R.id.history_cause);
        TextView noticeScope = view.findViewById(R.id.history_notify);
        TextView realOper = view.findViewById(R.id.history_status);
        SimpleDraweeView signature = view.findViewById(R.id.signature_view);

        processAttachments(node,view);// 展示附件

        ownerText.setText(node.getOwnerText());

        // A null hint and false flags give plain name text with only status-driven coloring.
        assigneeText.setText(assembleRoleHint(node, null, false, false));

        // Greys the owner caption for steps not yet reached, matching the grey name from
        // assembleRoleHint.
        if (!node.isApproval() && node.getResult() == 0) {
            ownerText.setTextColor(getResources().getColor(R.color.color_999999));
        }

        // An end time of 0 means the step has no finish time, so the layout's default text stays.
        if (node.getEndTime() != 0) {
            endTimeText.setText(DateUtils.formatDateTime(String.valueOf(node.getEndTime())));
        }

        // The remark is hidden when empty and made selectable so its text can be copied.
        remarkText.setVisibility(TextUtils.isEmpty(node.getCause()) ? GONE : VISIBLE);
        remarkText.setText(node.getCause());
        remarkText.setTextIsSelectable(true);

        List<UserMeta> scopeMbrInfo = node.getNewScopeMbrInfo();
        // Joins non-empty names with "、" after the informed-object prefix and "：". For names ["A",
        // "", "B"] this gives "<prefix>：A、B". If every name is empty, the line still shows with
        // only the prefix.
        if (scopeMbrInfo != null && !scopeMbrInfo.isEmpty()) {
            noticeScope.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder(getResources().getString(R.string.informed_object));
            sb.append("："); //告知对象
            String sep = "";
            for (UserMeta meta : scopeMbrInfo) {
                if (!TextUtils.isEmpty(meta.fullname)) {
                    sb.append(sep);
                    sb.append(meta.fullname);
                    sep = "、";
                }
            }
            noticeScope.setText(sb.toString());
        } else {
            noticeScope.setVisibility(View.GONE);
        }

        // The signature image is shown only when a path exists; tapping it opens a full-screen
        // preview of the same path.
        if(node.getSignature() != null && !TextUtils.isEmpty(node.getSignature().getPath())){
            signature.setVisibility(VISIBLE);
            signature.setImageURI(Uri.parse(node.getSignature().getPath()));
            signature.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ScanImagesActivity.ActionForPreview(context, node.getSignature().getPath());
                }
            });
        }

        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(view);
    }

    /**
     * Maps a result code to an icon, label and color. nodeLabel is appended only to the pending
     * and approved labels. Result 0 splits on isApproval into "审批中" for the current step and "未到达"
     * for later ones. Result 8 also reveals tvType as a "系统" badge. Codes with no case leave all
     * three views as inflated.
     */
    public void setstatusView(ReviewNodesModel node, ImageView ivStatus, TextView tvStatus, TextView tvType, String nodeLabel) {
        switch (node.getResult()) {
            case 0://待处理
                if (node.isApproval()) {
                    setImageTextColor(ivStatus, tvStatus, R.drawable.approval_history_pending, "审批中" + nodeLabel, R.color.official_blue);
                } else {
                    setImageTextColor(ivStatus, tvStatus, R.drawable.aproval_history_unreach, "未到达", R.color.color_999999);
                }
                break;
            case 1://已通过
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_tg_icon, "已通过" + nodeLabel, R.color.color_333333);
                break;
            case 2://被驳回
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_bh_icon, "驳回", R.color.red_normal);
                break;
            case 5://被作废
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_bh_icon, "作废", R.color.color_333333);
                break;
            case 6://被撤回
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_retract_icon, "已撤回", R.color.color_333333);
                break;
            case 8://合同，新增
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_draft_icon, "提交", R.color.color_333333);
                tvType.setVisibility(VISIBLE);
                tvType.setText("系统");
                break;
            case 9://合同,修改
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_draft_icon, "提交修改申请", R.color.color_333333);
                break;
            case 11:
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_tg_icon, "管理员跳过", R.color.color_333333);
                break;
            case 12:
                setImageTextColor(ivStatus, tvStatus, R.drawable.contract_approval_history_bh_icon, "管理员驳回", R.color.red_normal);
                break;
            default:
                break;
        }
    }

    /**
     * Sets icon, label and color in one step so every status case styles the header the same way.
     */
    private void setImageTextColor(ImageView img, TextView txt, int resId, String text, int colorId) {
        img.setImageResource(resId);
        txt.setText(text);
        txt.setTextColor(getResources().getColor(colorId));
    }

    /*
    会审、联审视图，多个审批人，分上下继续处理
     */
    private void addMultiHistory(final ReviewNodesModel node, ApprovalModel approvalModel) {
        // Same row layout as the single case, but the node type text is appended to the status
        // label, for example "审批中" followed by that text.
        View view = mInflater.inflate(R.layout.approve_status_item, null);
        ImageView ivStatus = view.findViewById(R.id.approval_status);
        TextView statusText = view.findViewById(R.id.status);
        TextView flowTypeIcon = view.findViewById(R.id.flow_type_icon);
        LinearLayout linearLayout = view.findViewById(R.id.approval_history);
        setstatusView(node, ivStatus, statusText, flowTypeIcon, node.getNodeTypeText());

        addMultiView(node, approvalModel, linearLayout);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view, 0);
    }

    /**
     * Adds one sub-row per participant from the parent's multi-history list. Each row gets an
     * icon, a colored name, a finish time, a remark and a signature.
     */
    private void addMultiView(final ReviewNodesModel parentNode,
                              ApprovalModel approvalModel, LinearLayout parent) {

        List<ReviewNodesModel> nodes = parentNode.getMultiHistory();

        if (nodes == null) return;

        // 遇到空节点时停止
        for (int i = 0; i < nodes.size() && nodes.get(i) != null; i++) {
            // The loop stops at the first null entry, so entries after it are not shown. The
            // last-row check compares against the full size, so if a null cuts the loop short, no
            // row gets the end-of-line timeline styling.
            final ReviewNodesModel node = nodes.get(i);
            View view = mInflater.inflate(R.layout.approval_history_multi_layout, parent, false);
            ImageView ivStatus = view.findViewById(R.id.approval_status);
            TextView assigneeText = view.findViewById(R.id.history_name);
            TextView endTimeText = view.findViewById(R.id.history_time);
            TextView remarkText = view.findViewById(R.id.history_cause);
            TextView noticeScope = view.findViewById(R.id.history_notify);
            TextView realOper = view.findViewById(R.id.history_status);
            SimpleDraweeView signature = view.findViewById(R.id.signature_view);

            processAttachments(node,view);// 展示附件

            View timeLine = view.findViewById(R.id.time_line);
            View timeLineTop = view.findViewById(R.id.time_line_top);
            remarkText.setTextIsSelectable(true);

            // The node's own icon and text color are applied first; the approver match below can
            // replace the icon with the pending one.
            ivStatus.setImageResource(node.getResId());

            assigneeText.setText(assembleRoleHint(node, null, false, false));
            assigneeText.setTextColor(getResources().getColor(node.getTextColor()));

            // When the parent is the current step, a participant whose owner id equals an approver
            // id gets the pending icon and "审批中" status text.
            List<ApprovalPeopleModel> ownerList = approvalModel.getApprover();
            if (ownerList != null) {
                for (int j = 0; j < ownerList.size(); j++) {
                    if (parentNode.isApproval() && ownerList.get(j).getId().equals(node.getOwner().getId())) {
                        ivStatus.setImageResource(R.drawable.approval_history_pending);
                        realOper.setText("审批中");
                    }
                }
            }

            if (node.getEndTime() != 0) {
                endTimeText.setText(DateUtils.formatDateTime(String.valueOf(node.getEndTime())));
            }
            // Remarks are shown only when non-empty. The view stays visible otherwise, so its
            // layout default appears.
            if (node.getCause() == null || TextUtils.isEmpty(node.getCause())) {
                remarkText.setVisibility(View.GONE);
            } else {
                remarkText.setText(node.getCause());
            }
            // Multi-approver rows never show the informed-object line.
            noticeScope.setVisibility(View.GONE);
            //审批列表--END
            if (i == nodes.size() - 1) {
                // The last participant hides the connector line below it and shows the top
                // segment, which closes the vertical timeline.
                timeLine.setVisibility(View.GONE);
                timeLineTop.setVisibility(View.VISIBLE);
            }
            if(node.getSignature() != null && !TextUtils.isEmpty(node.getSignature().getPath())){
                signature.setVisibility(VISIBLE);
                signature.setImageURI(Uri.parse(node.getSignature().getPath()));
                signature.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        ScanImagesActivity.ActionForPreview(context, node.getSignature().getPath());
                    }
                });
            }

            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(view);
        }
    }

    /**
     * Returns without change if the node, the parent or the parent's history_att view is missing.
     * The attachment link is shown when either images or attachments are non-empty, and a tap
     * passes both lists, which may be null, to the attachments screen. When both are empty, the
     * view keeps its inflated visibility.
     */
    private void processAttachments(final ReviewNodesModel node, View parent){
        if(node == null || parent == null ){
            return;
        }
        TextView attach = parent.findViewById(R.id.history_att);
        if(attach == null){
            return;
        }
        final List images = node.getImages();
        final List attachments = node.getAttachments();
        if((images != null && !images.isEmpty()) || (attachments != null && !attachments.isEmpty())){
            attach.setVisibility(VISIBLE);
            attach.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(context,attachments,images);
                }
            });
        }
    }

    /**
     * Collects each non-null participant's assignee id, parsed with StringUtils.toLong, and
     * returns whether that list contains every element of approver. An empty approver list gives
     * true.
     */
    private boolean inMultiApprover(List<ApprovalPeopleModel> approver,
                                    List<ReviewNodesModel> multiHistory) {
        List<Long> assigneeIds = new ArrayList<>();
        if (multiHistory != null && multiHistory != null && multiHistory != null) {
            for (ReviewNodesModel n : multiHistory) {
                if (n == null) continue;
                assigneeIds.add(Long.valueOf(StringUtils.toLong(n.getOwner().getAssigneeInfo().id)));
            }
        }
        return assigneeIds.containsAll(approver);
    }

    /**
     * 是否封禁用户
     */
    public boolean isBlockedUser(ReviewNodesModel node) {
        // A missing assignee counts as blocked. Types 15 and 6, which assembleRoleHint treats as
        // role or group entries, count as blocked only when deleted. Any other type counts as
        // blocked when it is blocked, deleted, unactivated or has left.
        UserMeta assigneeInfo = node.getOwner().getAssigneeInfo();
        if (assigneeInfo == null) {
            return true;
        }
        if (15 == assigneeInfo.type || 6 == assigneeInfo.type) {
            return assigneeInfo.isDeleted();
        } else {
            return assigneeInfo.isBlocked() || assigneeInfo.isDeleted() || assigneeInfo.isUnActivated() || assigneeInfo.isLeave();
        }
    }

    /**
     * 展示角色名称
     */
    public SpannableStringBuilder assembleRoleHint(ReviewNodesModel node, String hintContent,
                                                   boolean nodeLabel, boolean noticedLabel) {
        // Returns empty text when the node has no owner or the owner has no assignee info. The
        // hint and the two boolean flags do not change the returned text.
        String label = "";
        if (hintContent != null) {
            label = "-" + hintContent;
        }
        ApprovalPeopleModel approvalPeople = node.getOwner();

        if (approvalPeople == null) {
            return new SpannableStringBuilder("");
        }

        UserMeta assigneeInfo = approvalPeople.getAssigneeInfo();
        UserMeta realOperatorInfo = node.getRealOperatorInfo();

        if (assigneeInfo == null) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder text = new SpannableStringBuilder();

        //角色或管理组，断点添加字体颜色
        if (15 == assigneeInfo.type || 6 == assigneeInfo.type) {

            int nameLen1;
            int nameLen2;
            // Admin skip or reject (11, 12) shows only the assignee name in green. When a real
            // operator exists, the text is "operator(assignee)" with only the assignee part green.
            // For operator "B" and assignee "R", the text is "B(R)" and the span covers index 2 to
            // 3.
            if (node.getResult() == 11 || node.getResult() == 12) {
                nameLen1 = text.length();
                text.append(assigneeInfo.fullname);
                nameLen2 = text.length();
            } else if (realOperatorInfo != null) {
                text.append(realOperatorInfo.fullname);
                text.append("(");
                nameLen1 = text.length();
                text.append(assigneeInfo.fullname);
                nameLen2 = text.length();
                text.append(")");
            } else {
                nameLen1 = text.length();
                text.append(assigneeInfo.fullname);
                nameLen2 = text.length();
            }
            text.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color_20D152)), nameLen1, nameLen2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only the current step or finished steps get a red suffix: "(角色已删除)" for a deleted
            // role, or "(无可用成员)" for a pending role with no member ids in mrMap. When nothing is
            // appended, the span is zero-length.
            if (node.isApproval() || node.getResult() != 0) {
                nameLen1 = text.length();
                if (assigneeInfo.isDeleted()) {
                    text.append("(角色已删除)");
                } else if (mrMap != null && node.getResult() == 0) {
                    List<String> ids = mrMap.get(assigneeInfo.id);
                    if (ids == null || ids.isEmpty()) {
                        text.append("(无可用成员)");
                    }
                }
                nameLen2 = text.length();
                text.setSpan(new ForegroundColorSpan(getResources().getColor(
                                R.color.approval_status_red)),
                        nameLen1, nameLen2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }

        //正常处理，断点添加字体颜色
        int nameLen1 = text.length();
        // For a person assignee, the name is greyed only when the step has not been reached.
        text.append(assigneeInfo.fullname);
        int nameLen2 = text.length();

        if (!node.isApproval() && node.getResult() == 0) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color_999999)), nameLen1, nameLen2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // At most one red suffix is appended, checked in the order stopped, deleted, not
        // activated, left. A user who is both blocked and deleted shows only "(已停用)".
        nameLen1 = text.length();
        if (assigneeInfo.isBlocked()) {
            text.append("(已停用)");
        } else if (assigneeInfo.isDeleted()) {
            text.append("(已删除)");
        } else if (assigneeInfo.isUnActivated()) {
            text.append("(未激活)");
        } else if (assigneeInfo.isLeave()) {
            text.append("(已离职)");
        }
        nameLen2 = text.length();
        text.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.approval_status_red)), nameLen1, nameLen2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

}

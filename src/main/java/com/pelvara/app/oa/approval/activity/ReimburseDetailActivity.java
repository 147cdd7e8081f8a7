/*
 * Shows the detail of a reimbursement request as a scrolling multi-level form built from the first
 * category tree of the detail model, with project and task rows on top. The screen is opened in
 * one of two modes. In type 1 the caller hands over a ready model through App.stashObject. In type
 * 2 only an id and type are passed, and a deep-link flag does the same. readIntent restores that
 * state, onDetailShown builds the form and then runs checkBudgetHints, and checkBeforeSubmit
 * reports the flag that check leaves behind.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.form.MultiForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * Function: 报销申请详情
 */
public class ReimburseDetailActivity extends BaseDetailActivity {

    private MultiForm multiForm;
    /**
     * Starts true and is only ever set to false, in checkBudgetHints; nothing here sets it back.
     */
    private boolean withinBudget = true; //花费是否未超标

    /**
     * Builds the intent for a deep link in mode 2 without id or type; readIntent takes both from
     * the extras when the deep-link flag is set.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        intent.putExtra("_intent_detail_type", 2);
        return intent;
    }

    public static void navReimburseDetailActivity(Context context, ApprovalDetailModel detailModel) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        // The model travels outside the intent, keyed by this class; readIntent takes it back with
        // App.takeObject only in mode 1, so this must run before the activity starts.
        App.stashObject(ReimburseDetailActivity.class, detailModel);
        intent.putExtra("id", detailModel.id);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param id      流程id
     * @param type    流程类型
     */
    public static void navReimburseDetailActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, ReimburseDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", 2);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The base class's form and the typed multiForm field refer to one object, so later calls
        // on either touch the same view.
        form = new MultiForm(this);
        multiForm = (MultiForm) form;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (detailModel == null) {
            return false;
        }
        // Only one of submit, hasten or edit can be made visible, checked in this order. Mode 1
        // always shows submit.
        if (detailType == 1) {
            menu.findItem(R.id.submit).setVisible(true);
        }
        else if (detailType == 2 && detailModel.isProcessing() && detailModel.currentUserIsOwner() && !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            menu.findItem(R.id.hasten).setVisible(true);
        }
        //本人的申请且可重新提交时可以编辑
        else if (detailType == 2 && detailModel.currentUserIsOwner() && detailModel.canReSubmit()) {
            menu.findItem(R.id.edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDetailShown() {
        if (detailModel == null) {
            return;
        }

        //** 填充表单
        if (!CollectionUtils.isNullOrEmptyList(detailModel.categories)) {
            // Copies the root's relate control onto every grandchild field before the form is
            // built from the same tree. Children and grandchildren are iterated without a null
            // check.
            final ApprovalOptionsModel baseOptionsModel = detailModel.categories.get(0);
            RelateControlModel relateControlModel = baseOptionsModel.getRelateControl();
            List<ApprovalOptionsModel> childList = baseOptionsModel.getChildren();
            for (ApprovalOptionsModel approvalOptionsModel : childList) {
                List<ApprovalOptionsModel> grandChildList = approvalOptionsModel.getChildren();
                for (ApprovalOptionsModel optionsModel : grandChildList) {
                    optionsModel.setRelateControl(relateControlModel);
                }
            }
        }
        // Example: a container measured at 1200 px with a 150 px footer gives a minimum of 1350 in
        // mode 1 and 1200 in mode 2. The footer is only added in mode 1.
        multiForm.setCalculateMinHeight(formContainer.getMeasuredHeight() + (detailType
                == 1 ? footerView.getMeasuredHeight() : 0));
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        multiForm.setLayoutParams(formParams);
        if (!CollectionUtils.isNullOrEmptyList(detailModel.categories)) {
            multiForm.onCreate(detailModel.categories.get(0), false);
        }
        else {
            // The form is still created with no tree when there are no categories, so the extra
            // rows and scroll view are added in every case.
            multiForm.onCreate(null, false);
        }
        // Both rows are inserted at index 0, so the project row added second ends up first,
        // followed by the task row and then the form content.
        multiForm.addView(buildTaskRow(), 0);
        multiForm.addView(buildProjectRow(), 0);
        // A view can have only one parent, and adding it to the new ScrollView while it is still
        // attached elsewhere would throw.
        if (multiForm.getParent() != null) {
            ((ViewGroup) multiForm.getParent()).removeView(multiForm);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.addView(multiForm);
        formContainer.addView(scrollView, 0);

        // Runs after the form is built, so the budget flag is set by the time a submit can be
        // checked.
        checkBudgetHints();
    }

    //显示费用所属任务
    private View buildTaskRow() {
        // Shows "无" when the model has no task.
        return buildInfoRow("费用所属任务", detailModel.task == null ? "无" : detailModel.task.getName());
    }

    /**
     * Returns a 72 dp row with a title, the detail text under it aligned to the title's left edge,
     * and a 1 dp divider pinned to the bottom.
     */
    private View buildInfoRow(String title, String detailInfo) {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(72.0F)));

        TextView txTitle = new TextView(this);
        {
            txTitle.setText(title);
            txTitle.setTextColor(getResources().getColor(R.color.approval_element_title));
            txTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            txTitle.setEllipsize(TextUtils.TruncateAt.END);
            txTitle.setMaxLines(1);
            txTitle.setGravity(Gravity.CENTER_VERTICAL);
            // RelativeLayout rules refer to siblings by id, so the title needs one before the
            // BELOW and ALIGN_LEFT rules below can use it.
            txTitle.setId(txTitle.hashCode());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dpToPx(16.0F);
            params.topMargin = Utils.dpToPx(14.0F);
            layout.addView(txTitle, params);
        }

        //详情内容
        TextView txDetailInfo = new TextView(this);
        {
            txDetailInfo.setText(detailInfo);
            txDetailInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.dpToPx(8.0F);
            params.bottomMargin = Utils.dpToPx(14.0F);
            params.addRule(RelativeLayout.BELOW, txTitle.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, txTitle.getId());
            layout.addView(txDetailInfo, params);
        }

        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.color_CCCCCC));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(1.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(view, params);
        return layout;
    }

    //显示费用所属项目
    private View buildProjectRow() {
        // Shows "无" when the model has no project.
        return buildInfoRow("费用所属项目", detailModel.project == null ? "无" : detailModel.project.getName());
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("_intent_detail_type")) {
            // Without the extra, detailType keeps the value it already had.
            detailType = intent.getIntExtra("_intent_detail_type", 1);
        }
        if (1 == detailType) {
            // The stashed object is used only if it really is an ApprovalDetailModel; otherwise
            // detailModel stays unset.
            Object obj = App.takeObject(ReimburseDetailActivity.class);
            if (obj instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) obj;
            }
        }
        if (intent.hasExtra("id")) {
            approvalId = intent.getStringExtra("id");
        }
        if (intent.hasExtra("_intent_detail_type")) {
            approvalType = intent.getStringExtra("type");
        }
        // For a deep link, the id and type from the extras overwrite whatever the lines above set.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }
    }

    @Override
    protected boolean checkBeforeSubmit() {
        // The toast and the return value both come from the flag set by checkBudgetHints, so they
        // reflect the state found when the detail was shown.
        if (!withinBudget) {
            App.showToast("预算已超标，不能提交");
        }
        return withinBudget;
    }

    //检查是否有费用项超出预算
    private void checkBudgetHints() {
        if (CollectionUtils.isNullOrEmptyList(detailModel.categories)) {
            return;
        }
        ApprovalOptionsModel baseOptionsModel = detailModel.categories.get(0);
        // Reads the root's children field directly, while onDetailShown uses getChildren.
        for (ApprovalOptionsModel categoryModel : baseOptionsModel.children) {
            List<ApprovalOptionsModel> fields = categoryModel.getChildren();

            for (int j = 0; j < fields.size(); j++) {
                List<HintModel> hintModels = fields.get(j).hints;
                // Only the first hint of each field is checked. Its expense-control value is
                // compared with "2", and any one match among all fields marks the whole request as
                // over budget.
                if (hintModels != null && !hintModels.isEmpty() && hintModels.get(0).getExpenseControl().equals("2")) {
                    withinBudget = false;
                }
            }
        }
    }

}

/*
 * Shows one work report approval record in a shared detail layout, chosen by a detail type set in
 * the launching intent: 1 for a record already loaded and handed over through App's stash, 2 for
 * one opened by id and type, and 3 for one opened from a dialog. readIntent restores that state,
 * and onDetailShown builds the BaseForm from the first category of detailModel and inserts it into
 * formContainer. onEvent merges edited values back into the model and then rebuilds the form.
 * onPrepareOptionsMenu picks at most one action to show from the detail type, ownership and
 * processing state. A budget hint read after each display can block submission through
 * checkBeforeSubmit.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.BaseDetailActivity;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.event.FormEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批详情页
 */
public class WorkReportApprovalActivity extends BaseDetailActivity {
    private BaseForm baseForm;

    /**
     * Set to false by readBudgetHint when the first hint's expense control is "2"; checkBeforeSubmit
     * then blocks submission. Nothing shown sets it back to true.
     */
    private boolean canSubmit = true;

    /**
     * @param detailModel 已经获取到的ApprovalDetailModel数据
     */
    public static void navWorkReportApprovalActivity(Context context, ApprovalDetailModel detailModel) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        // The model travels through App's stash keyed by this class rather than in the intent, and
        // readIntent takes it back only when the detail type is 1.
        App.stashObject(WorkReportApprovalActivity.class, detailModel);
        intent.putExtra("id", detailModel.id);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    public static void navWorkReportApprovalActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", 2);
        context.startActivity(intent);
    }

    public static void navWorkReportApprovalActivityFromDialog(Context context, String id, String type) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", 3);
        context.startActivity(intent);
    }

    /**
     * Carries only the detail type. readIntent fills in id and type from the extras when
     * is_deep_link_flag is set.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, WorkReportApprovalActivity.class);
        intent.putExtra("_intent_detail_type", 2);
        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // form is the inherited field, and baseForm holds the same object typed as BaseForm so the
        // form-specific calls below need no cast.
        form = new BaseForm(this);
        baseForm = (BaseForm) form;
    }

    /**
     * Changed values build up in params across events, keyed by option id, so a later event keeps
     * earlier edits.
     */
    public void onEvent(FormEditEvent event) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.putAll(event.getChanged());
        ApprovalOptionsModel model = detailModel.categories.get(0);

        // Top-level non-subform options take their values straight from params.
        setChildValues(model, params);

        for (ApprovalOptionsModel child : model.children) {
            if (!"subform".equals(child.type)) {
                continue;
            }

            if (params.containsKey(child.id)) {
                // A subform value is read as a list of rows, each with an integer rowno and a
                // properties map. Row rowno is written to child.children.get(rowno + 1), so rowno
                // 0 updates the subform's second child.
                try {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) params.get(child.id);

                    for (Map<String, Object> entry : list) {
                        int index = (int) entry.get("rowno");

                        Map<String, Object> properties = (Map<String, Object>) entry.get("properties");
                        setChildValues(child.children.get(index + 1), properties);
                    }
                    // After a subform is applied without error, the loop moves on to the next
                    // option.
                    continue;
                } catch (ClassCastException | IndexOutOfBoundsException e) {

                }

                // Reached only when a row has the wrong shape or its rowno points past the
                // subform's children. The loop then stops, so later subforms in this event are not
                // applied, while values already set stay in place.
                break;
            }
        }

        // Rebuilds the form from the updated model.
        onDetailShown();
    }

    /**
     * @param child
     * @param map   key=child.id
     */
    private void setChildValues(ApprovalOptionsModel child, Map<String, Object> map) {
        // Subform children are skipped here because their values are nested row lists that onEvent
        // handles.
        for (ApprovalOptionsModel c : child.children) {
            if ("subform".equals(c.type)) {
                continue;
            }

            if (map.containsKey(c.id)) {
                c.setValue(map.get(c.id));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false before the model is loaded keeps the menu from showing.
        if (detailModel == null) {
            return false;
        }

        // The branches are checked in order and at most one item becomes visible. Submit shows for
        // a handed-over record. Hasten shows for an owner whose record is processing and who is
        // not the current approver. Edit shows for an owner who may resubmit, unless the first
        // work entry has more than one project. Re-edit shows for a current operator when some
        // top-level field is editable.
        if (detailType == 1) {
            menu.findItem(R.id.submit).setVisible(true);
        } else if (detailType == 2 && detailModel.isProcessing() && detailModel.currentUserIsOwner() && !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            menu.findItem(R.id.hasten).setVisible(true);
        } else if (detailType == 2 && detailModel.currentUserIsOwner() && detailModel.canReSubmit() && !hasMultipleWorkProjectsOnFirstDate(detailModel)) {
            menu.findItem(R.id.edit).setVisible(true);
        } else if (detailModel.isProcessing() && detailModel.currentUserIsOperater() && hasEditableField()) {
            menu.findItem(R.id.re_edit).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 工作报告中首个日期有多个工作项目时返回 true
     *
     * @param detailModel
     * @return
     */
    private Boolean hasMultipleWorkProjectsOnFirstDate(ApprovalDetailModel detailModel) {
        Boolean editable = false;
        final String WORK_REPORT = "work_report";
        // Only work_report records are checked, and any other type returns false.
        if (detailModel.type.equals(WORK_REPORT)) {
            if (detailModel.categories.isEmpty()) {
                return false;
            }
            ApprovalOptionsModel root = detailModel.categories.get(0);
            List<ApprovalOptionsModel> children = root.getChildren();
            editable = hasMultipleWorkProjects(children);
        }
        return editable;
    }

    private Boolean hasMultipleWorkProjects(List<ApprovalOptionsModel> children) {
        for (ApprovalOptionsModel child : children) {
            if ("reportWorkList".equals(child.getType())) {
                Gson gson = new Gson();
                // The value is serialized to JSON and read back as a typed list, which converts it
                // from whatever runtime form it holds into WorkTimeEntity objects.
                ArrayList<WorkTimeEntity> workTimeEntities = gson.fromJson(gson.toJson(child.getValue()), new TypeToken<ArrayList<WorkTimeEntity>>() {
                }.getType());

                // Only the first entry is examined. For example, two projects on the first entry
                // return true even if every other entry has one.
                if (workTimeEntities != null && !workTimeEntities.isEmpty() && workTimeEntities.get(0).getWorkProjects().size() > 1)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onDetailShown() {
        if (detailModel == null) {
            return;
        }

        int height = 0;
        // A zero height means the container has not been measured yet, so the available height is
        // estimated from the screen instead.
        if (formContainer.getMeasuredHeight() == 0) {
            height = estimateFormHeight();
            baseForm.setCalculateMinHeight(height);
        } else {
            // For a handed-over record, the footer's height is added to the container's.
            if (detailType == 1) {
                height += footerView.getMeasuredHeight();
            }

            height += formContainer.getMeasuredHeight();
            baseForm.setCalculateMinHeight(height);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseForm.setLayoutParams(lp);

        if (!CollectionUtils.isNullOrEmptyList(detailModel.categories)) {
            baseForm.onCreate(detailModel.categories.get(0), false);
        } else {
            baseForm.onCreate(null, false);
        }

        baseForm.setAssociateData(detailModel.relate);
        if (!detailModel.hasAssociate()) {
            baseForm.hideAssociate();
        } else {
            baseForm.setAssociateEditable(false);
        }

        // A View can have only one parent, and this method runs again after every edit event, so
        // the form is detached before it is re-added.
        if (baseForm.getParent() != null) {
            ((ViewGroup) baseForm.getParent()).removeView(baseForm);
        }

        // With no viewable top-level field the form is not added, and the no-permission view is
        // shown instead.
        if (hasViewableField()) {
            formContainer.addView(baseForm, 0);
        } else {
            findViewById(R.id.no_permission_view).setVisibility(View.VISIBLE);
        }

        // Marks the notice for this record on every display, and the response is not used.
        PelvaraRestClient.postRequest(String.format("%s/%s/markNotice", approvalType, approvalId))
                .setJsonBody("{}")
                .enqueue(new WbgResponseCallback());

        readBudgetHint();
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("_intent_detail_type")) {
            detailType = intent.getIntExtra("_intent_detail_type", 1);
        }

        if (1 == detailType) {
            Object t = App.takeObject(WorkReportApprovalActivity.class);

            if (t instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) t;
            }
        }

        if (intent.hasExtra("id")) {
            approvalId = intent.getStringExtra("id");
        }

        // An explicit type extra takes precedence over the model's type.
        if (intent.hasExtra("type")) {
            approvalType = intent.getStringExtra("type");
        } else if (detailModel != null) {
            approvalType = detailModel.type;
        }

        boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        // For a deep link both values are taken from the extras, and any that is absent becomes
        // null.
        if (isDeepLink) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }
    }

    /**
     * Example: a 1920 px screen, a 60 px status bar, and unmeasured appbar, header and footer that
     * fall back to dimens of 168, 200 and 150 give 1920 - 60 - 168 - 200 - 150 = 1342.
     */
    private int estimateFormHeight() {
        View appbar = findViewById(R.id.appbar);
        int appbarHeight = appbar == null ? 0 : appbar.getMeasuredHeight();
        if (appbarHeight == 0) {
            appbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_minsize);
        }

        View header = findViewById(R.id.header_view);
        int headerHeight = header == null ? 0 : header.getMeasuredHeight();
        if (headerHeight == 0) {
            headerHeight = getResources().getDimensionPixelOffset(R.dimen.approval_header_minimum);
        }

        View footer = findViewById(R.id.footer_view);
        int footerHeight = footer == null ? 0 : footer.getMeasuredHeight();
        if (footerHeight == 0) {
            footerHeight = getResources().getDimensionPixelOffset(R.dimen.approval_footer_minimum);
        }

        int all = (int) (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this)) - appbarHeight - headerHeight - footerHeight;
        return all;
    }

    public boolean needFetch() {
        return detailModel.currentUserIsOwner() && detailModel.canReSubmit();//创建者，并可重新提交
    }

    private boolean hasViewableField() {
        // Only the direct children of the first category are checked. A missing category or an
        // empty child list gives false.
        if (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null) {
            if (!ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
                return false;
            }
            List<ApprovalOptionsModel> options = detailModel.categories.get(0).children;
            for (ApprovalOptionsModel option : options) {
                if (option.viewable) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasEditableField() {
        // Same scan as hasViewableField, but on the editable flag.
        if (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null) {
            if (!ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {
                return false;
            }
            List<ApprovalOptionsModel> options = detailModel.categories.get(0).children;
            for (ApprovalOptionsModel option : options) {
                if (option.editable) {
                    return true;
                }
            }
        }
        return false;
    }

    final void checkRelateControl() {
        // Refreshes the detail and flow only when BaseForm's business data check passes. Otherwise
        // the toast reports that the subform's reported amount differs from the total on the
        // allocation tab.
        if (baseForm.checkBusinessData()) {
            refreshDetailAndFlow();
        } else {
            App.showLongToast("子表单财务核报金额与分摊信息页签总金额不一致");
        }
    }

    /**
     * 检查提交操作
     *
     * @return 是否可以提交
     */
    @Override
    protected boolean checkBeforeSubmit() {
        // Shows the over-budget toast when blocked, and returns the flag either way.
        if (!canSubmit) {
            App.showToast("预算已超标，不能提交");
        }
        return canSubmit;
    }

    private void readBudgetHint() {
        if (CollectionUtils.isNullOrEmptyList(detailModel.hints)) {
            return;
        }
        List<HintModel> hintModels = detailModel.hints;
        // Only the first hint decides, and any other expense control value leaves canSubmit
        // unchanged.
        if (hintModels != null && hintModels.get(0).getExpenseControl().equals("2")) {
            canSubmit = false;
        }
    }

    /**
     * Static, so it reaches the activity only through this field. onSuccess runs the business data
     * check and onFinish does nothing.
     */
    static class RelateControlCheck implements IDataFinish<Object> {
        WorkReportApprovalActivity activity;

        RelateControlCheck(WorkReportApprovalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object data) {
            this.activity.checkRelateControl();
        }

        @Override
        public void onFinish() {
        }
    }
}

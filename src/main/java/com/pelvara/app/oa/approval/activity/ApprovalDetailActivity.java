/*
 * Shows one approval record inside the form screen from BaseDetailActivity and checks it before it
 * is sent on. readIntent picks the detail mode and, in mode 1, takes the model handed over by
 * navApprovalDetailActivity. onDetailShown then builds the BaseForm from the first category, sizes
 * it, places it in formContainer, posts a markNotice request and reads the budget hint. Each
 * FormEditEvent copies the edited values into the model and runs onDetailShown again, so the form
 * is rebuilt after every edit. nextCheck starts the submit chain: required fields first, then the
 * time group for some types, then the business data check before refreshDetailAndFlow.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.FormEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalDetailActivity extends BaseDetailActivity {
    private BaseForm baseForm;
    /**
     * Set to false only by readBudgetHint, when the first hint's expense control is "2".
     * checkBeforeSubmit blocks submission while it is false.
     */
    private boolean withinBudget = true;

    /**
     * Only the mode is set here. Neither id nor type is put in this intent, and neither is the
     * is_deep_link_flag that readIntent checks.
     */
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("_intent_detail_type", 2);
        return intent;
    }

    /**
     * Mode 1 passes the whole model through App.stashObject, keyed by this class, instead of as an
     * extra. readIntent takes it back with App.takeObject under the same key. The id and type
     * extras are still set, for approvalId and approvalType.
     */
    public static void navApprovalDetailActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        App.stashObject(ApprovalDetailActivity.class, model);
        intent.putExtra("id", model.id);
        intent.putExtra("_intent_detail_type", 1);
        intent.putExtra("type", model.type);
        context.startActivity(intent);

    }

    /**
     * Mode 2 passes only id and type, and readIntent takes no stashed model in this mode.
     */
    public static void navApprovalDetailActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", 2);
        context.startActivity(intent);
    }

    /**
     * Mode 3 carries the same extras as mode 2. In onPrepareOptionsMenu it never shows submit,
     * hasten or edit; it can only reach re_edit.
     */
    public static void navApprovalDetailActivityFromDialog(Context context, String id, String type){
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("_intent_detail_type", 3);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // baseForm refers to the same object as form, so the rest of the class can call BaseForm
        // methods without casting.
        form = new BaseForm(this);
        baseForm = (BaseForm) form;

    }

    /**
     * Event values are merged into params, which keeps earlier edits; a key in the event replaces
     * the older value. Top-level values then go into the first category's fields. Each subform
     * value is a list of rows, and each row's properties are copied into the matching row model.
     */
    public void onEvent(FormEditEvent event) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.putAll(event.getChanged());
        ApprovalOptionsModel model = detailModel.categories.get(0);
        fillModelValues(model, params);
        for (ApprovalOptionsModel options : model.children) {
            if ("subform".equals(options.type) && params.containsKey(options.id)) {
                try {
                    ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) params.get(options.id);
                    for (Map<String, Object> map : data) {
                        int rowno = (int) map.get("rowno");
                        Map<String, Object> properties = (Map<String, Object>) map.get("properties");
                        // Row models start at child index 1, since isSubformEmpty also skips index
                        // 0. So rowno 0 fills children.get(1), and rowno 2 fills children.get(3).
                        fillModelValues(options.children.get(rowno + 1), properties);
                    }
                } catch (ClassCastException | IndexOutOfBoundsException e) {
                    // A malformed row or an out-of-range rowno exits the whole loop over
                    // model.children, so later subforms in this event are not filled. The form is
                    // still rebuilt below.
                    break;
                }
            }
        }
        onDetailShown();
    }

    /**
     * Sets values only for keys present in the map and leaves absent fields unchanged. Subform
     * fields are skipped because onEvent fills them row by row.
     */
    private void fillModelValues(ApprovalOptionsModel model, Map<String, Object> map) {
        for (ApprovalOptionsModel child : model.children) {
            if (!"subform".equals(child.type) && map.containsKey(child.id)) {
                child.setValue(map.get(child.id));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (detailModel == null) {
            // Returning false before the model is loaded keeps the menu from being shown.
            return false;
        }
        // The branches exclude each other, so this method makes at most one of the four items
        // visible and never hides any.
        if (detailType == 1) {

            menu.findItem(R.id.submit).setVisible(true);

        } else if (detailType == 2 && detailModel.isProcessing() && detailModel.currentUserIsOwner() && !detailModel.isCurrentApprovalOperator(detailModel.owner)) {
            menu.findItem(R.id.hasten).setVisible(true);
        } else if (detailType == 2 && detailModel.currentUserIsOwner() && detailModel.canReSubmit()) {
            menu.findItem(R.id.edit).setVisible(true);
        } else if (detailModel.isProcessing() && detailModel.currentUserIsOperater() && hasEditableField()) {
            menu.findItem(R.id.re_edit).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDetailShown() {
        if (detailModel == null) {
            return;
        }

        int height = 0;
        // Before the first layout pass the container measures 0, so estimateFormHeight derives a
        // height from the screen size instead. Otherwise the measured height is used, plus the
        // footer in mode 1.
        if (formContainer.getMeasuredHeight() == 0) {
            height = estimateFormHeight();
        } else {
            height = formContainer.getMeasuredHeight() +
                    (detailType == 1 ? footerView.getMeasuredHeight() : 0);
        }
        baseForm.setCalculateMinHeight(height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        baseForm.setLayoutParams(params);
        if (!CollectionUtils.isNullOrEmpty(detailModel.categories)) {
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
        // addView throws if the view already has a parent, and onDetailShown runs again after
        // every FormEditEvent. So the form is detached first and then re-added at index 0.
        if (baseForm.getParent() != null) {
            ((ViewGroup) baseForm.getParent()).removeView(baseForm);
        }
        // When no field of the first category is viewable, the form is not added and
        // no_permission_view is shown instead.
        if (hasViewableField()) {
            formContainer.addView(baseForm, 0);
        } else {

            findViewById(R.id.no_permission_view).setVisibility(View.VISIBLE);
        }
        // Posted on every onDetailShown, including the reruns from onEvent. The plain
        // WbgResponseCallback attaches no handling here, so the reply is not used.
        PelvaraRestClient.postRequest(String.format("%s/%s/markNotice", approvalType, approvalId))
                .setJsonBody("{}").enqueue(new WbgResponseCallback());

        // Runs after the form is built; only checkBeforeSubmit reads its result.
        readBudgetHint();
    }

    @Override
    protected void readIntent() {

        final Intent intent = getIntent();
        if (intent.hasExtra("_intent_detail_type")) {
            detailType = intent.getIntExtra("_intent_detail_type", 1);
        }
        // The stashed model is taken only in mode 1, matching navApprovalDetailActivity(Context,
        // ApprovalDetailModel). In other modes detailModel is not set here.
        if (1 == detailType) {
            final Object object = App.takeObject(ApprovalDetailActivity.class);
            if (object instanceof ApprovalDetailModel) {
                detailModel = (ApprovalDetailModel) object;
            }
        }

        if (intent.hasExtra("id")) {

            approvalId = intent.getStringExtra("id");

        }
        if (intent.hasExtra("type")) {
            approvalType = intent.getStringExtra("type");
            // An empty type extra falls back to the model's type. That type is only available when
            // a model was stashed, that is, in mode 1.
            if (TextUtils.isEmpty(approvalType) && detailModel != null) {
                approvalType = detailModel.type;
            }
        }
        // This check runs last, so with the deep-link flag the raw id and type extras win, even
        // over the fallback above. They become null when those extras are absent.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }

    }

    /**
     * Any part that is missing or unmeasured counts as its minimum dimension resource instead of
     * 0. For example, with a 1920 px screen, a 72 px status bar, a 168 px app bar, a 300 px header
     * and a 150 px footer, the form gets 1920 - 72 - 168 - 300 - 150 = 1230 px.
     */
    private int estimateFormHeight() {
        int height;
        View view = findViewById(R.id.appbar);
        height = view == null ? 0 : view.getMeasuredHeight();
        if (height == 0) {
            height = getResources().getDimensionPixelOffset(R.dimen.toolbar_minsize);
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

        int h = (int) (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this)) - height - headerHeight - footerHeight;
        return h;
    }

    /**
     * Uses the same owner and resubmit test as the edit menu branch, without the mode check;
     * detailModel must already be loaded.
     */
    public boolean needFetch() {
        return detailModel.currentUserIsOwner() && detailModel.canReSubmit();
    }

    @Override
    public void nextCheck() {
        // Each later step of the submit chain is reached only when the earlier one lets it
        // through.
        checkRelateControl();
    }

    /**
     * 是否展示审批内容
     */
    private boolean hasViewableField() {

        // Only the first category is inspected. An empty categories list counts as having no
        // viewable field.
        if (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {

            for (ApprovalOptionsModel options : detailModel.categories.get(0).children) {
                if (options.viewable) {
                    return true;
                }
            }
            return false;

        } else {
            return false;
        }
    }

    /**
     * 是否存在可编辑的字段
     */
    private boolean hasEditableField() {
        // Same walk as hasViewableField, but it looks for editable fields. The result gates the
        // re_edit menu item.
        if (detailModel.categories != null && detailModel.categories.get(0) != null && ArrayUtils.isNotEmpty(detailModel.categories.get(0).children)) {

            for (ApprovalOptionsModel options : detailModel.categories.get(0).children) {
                if (options.editable) {
                    return true;
                }
            }
            return false;

        } else {
            return false;
        }
    }



    /**
     * Shows a dialog and stops if any required top-level field is empty. Otherwise it routes by
     * type: vacate submits the time group only when it passes its check, hrm_travel and hrm_overtime
     * submit it whenever it exists, and any other type goes straight to the business data check.
     */
    private void checkRelateControl() {
        // With no categories, or a null first category, nothing happens: no dialog and no refresh.
        if (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null) {
            List<ApprovalOptionsModel> optionsModels = detailModel.categories.get(0).getChildren();
            for (ApprovalOptionsModel options : optionsModels) {
                if (options != null) {
                    // Only the first category's top-level children are checked here. Subform rows
                    // are checked through the subform branch of isFieldEmpty.
                    if (options.propertiesRequird() && isFieldEmpty(options)) {
                        new MaterialDialog.Builder(this)
                                .title("提示")
                                .content("该表单存在必填项未填，请进行编辑后再次提交")
                                .positiveText("确定")
                                .build().show();
                        return;
                    }
                }
            }
            //调出时间组件
            if ("vacate".equals(detailModel.type)) {
                submitTimeGroupIfValid();
            } else if ("hrm_travel".equals(detailModel.type) || "hrm_overtime".equals(detailModel.type)) {
                submitTimeGroup();
            } else {
                checkBusinessDataAndRefresh();
            }
        }

    }

    /**
     * A time group that fails checkValid is not submitted, yet the flow still goes on to the
     * business data check. Without a BaseForm or a time group it goes there directly.
     */
    private void submitTimeGroupIfValid() {
        if (form instanceof BaseForm) {
            TimeGroupElement timeGroupElement = ((BaseForm) form).getTimeGroupElement();
            if (timeGroupElement != null) {
                if (timeGroupElement.checkValid()) {
                    // The chain continues only from onSuccess, because onFinish does nothing. If
                    // onSuccess is never called, refreshDetailAndFlow is not reached.
                    timeGroupElement.submit(new IDataFinish<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            checkBusinessDataAndRefresh();
                        }

                        @Override
                        public void onFinish() {

                        }
                    }, detailModel.categories.get(0).getType());
                } else {
                    checkBusinessDataAndRefresh();
                }
            } else {
                checkBusinessDataAndRefresh();
            }
        } else {
            checkBusinessDataAndRefresh();
        }
    }

    /**
     * Unlike submitTimeGroupIfValid, this submits the time group without calling checkValid.
     */
    private void submitTimeGroup() {
        if (form instanceof BaseForm) {
            TimeGroupElement timeGroupElement = ((BaseForm) form).getTimeGroupElement();
            if (timeGroupElement != null) {
                timeGroupElement.submit(new IDataFinish<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        checkBusinessDataAndRefresh();
                    }

                    @Override
                    public void onFinish() {

                    }
                }, detailModel.categories.get(0).getType());
            } else {
                checkBusinessDataAndRefresh();
            }
        } else {
            checkBusinessDataAndRefresh();
        }

    }

    /**
     * Last step of the chain. refreshDetailAndFlow runs only when baseForm's business data check
     * passes; otherwise a long toast is shown and nothing is refreshed.
     */
    private void checkBusinessDataAndRefresh() {
        if (baseForm.checkBusinessData()) {
            refreshDetailAndFlow();
        } else {
            App.showLongToast("子表单财务核报金额与分摊信息页签总金额不一致");
        }
    }

    private boolean isFieldEmpty(ApprovalOptionsModel model) {
        // Subform and control types are dispatched before the null check. A null value for them is
        // judged by isSubformEmpty or isControlEmpty instead.
        if (model.getType().equals("subform")) {
            return isSubformEmpty(model);
        }
        if (model.getType().equals("control")) {
            return isControlEmpty(model);
        }

        if (model.getValue() == null) {
            return true;
        }
        if (model.getValue() instanceof List) {
            if (((List) model.getValue()).isEmpty()) {
                return true;
            }
        }
        // Each type lists the values that count as empty. A select holding "-1" is empty while a
        // number holding "-1" is not, and a text field holding "null" is empty. Types not listed
        // get no such values and are judged only by null, an empty list and the items check.
        String[] object = new String[]{};
        switch (model.getType()) {
            case "text":
            case "string":
            case "textarea":
            case "number":
            case "url":
            case "amount":
                object = new String[]{"", "[]", "null"};
                break;
            case "date":
            case "time":
            case "datetime":
            case "contactSelect":
            case "org":
            case "departmentSelect":
            case "scopeList":
            case "cascade":
            case "administrativeCascade":
            case "backfile":
            case "externalData":
                object = new String[]{""};
                break;
            case "select":
            case "list":
            case "radio":
                object = new String[]{"", "-1"};
                break;
            case "checkbox":
            case "img":
            case "period":
                object = new String[]{"", "[]"};
                break;
            default:
                break;
        }
        for (String i : object) {
            // equals is called on the value, so only String values can match these entries. A
            // numeric -1 in a select, for instance, is not treated as empty.
            if (model.getValue().equals(i)) {
                return true;
            }
        }
        // A map value counts as empty when its items key maps to null; a map without that key does
        // not.
        if (model.getValue() instanceof Map) {
            if (((Map) model.getValue()).containsKey("items")) {
                if (((Map) model.getValue()).get("items") == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fewer than two children means there is no data row, since index 0 is never treated as a row.
     * From index 1 on, every required field goes through isFieldEmpty, so nested subforms are
     * checked recursively. A single empty required field makes the whole subform empty.
     */
    private boolean isSubformEmpty(ApprovalOptionsModel model) {
        if (model.getChildren() == null) {
            return true;
        }
        if (model.getChildren().size() < 2) {
            return true;
        }
        for (int i = 1; i < model.getChildren().size(); i++) {
            List<ApprovalOptionsModel> optionsModels = model.getChildren().get(i).getChildren();
            for (ApprovalOptionsModel options : optionsModels) {
                if (options != null) {
                    if (options.propertiesRequird() && isFieldEmpty(options)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * A null child list counts as empty. Otherwise only the String keys of the value map are
     * copied, and the control is empty when any required child's key is missing. A key that is
     * present counts as filled even if its value is null. A non-map value leaves dataMap empty, so
     * any required child makes the control empty; a control with no required children is never
     * empty.
     */
    private boolean isControlEmpty(ApprovalOptionsModel model) {
        List<ApprovalOptionsModel> list = model.propertiesChildren();
        if (list == null) {
            return true;
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (model.getValue() instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) model.getValue();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                if (entry.getKey() instanceof String) {
                    dataMap.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        for (ApprovalOptionsModel options : list) {
            if (options.propertiesRequird() && !dataMap.containsKey(options.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean checkBeforeSubmit() {
        // Blocks submission, with a toast, once readBudgetHint has flagged the record.
        if (!withinBudget) {
            App.showToast("预算已超标，不能提交");
        }
        return withinBudget;
    }

    /**
     * Reads only the first hint. withinBudget is never set back to true here, so once false it
     * stays false for this activity, even when onDetailShown runs again.
     */
    private void readBudgetHint() {
        if (CollectionUtils.isNullOrEmpty(detailModel.hints)) {
            return;
        }

        List<HintModel> hintModels = detailModel.hints;
        if (hintModels != null && hintModels.get(0).getExpenseControl().equals("2")) {
            withinBudget = false;
        }
    }
}

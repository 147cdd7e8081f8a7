/*
 * Turns user actions on an approval detail into confirmation dialogs, navigation to other screens,
 * or REST requests, with the host BaseDetailActivity as the only shared state. Each public action
 * method first checks its model (and, for submission, the flow) for null; if one is missing it
 * shows a toast and returns. Navigation actions pass the model or a ProcessApprovalParam to the
 * next screen. Edit and reedit first change the model's first category: they may append a notify
 * element, fill form values, or mark children forbidden. Request actions show the activity's
 * progress dialog, and their callbacks dismiss it, post StatusEvent messages on EventBus and
 * usually finish the activity.
 */
package com.pelvara.app.oa.approval.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDeputeActivity;
import com.pelvara.app.oa.approval.activity.BaseDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReeditApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReimburseCreateActivity;
import com.pelvara.app.oa.approval.activity.RejectApprovalActivity;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ProcessApprovalParam;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.Type2NameUtil;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.app.oa.workreport.activity.WorkReportAddActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseApprovalProcess {

    /**
     * The host screen. It is the dialog context, the request tag, the owner of the progress
     * dialog, and the activity finished after most actions.
     */
    private BaseDetailActivity activity;

    public BaseApprovalProcess(BaseDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * 删除审批
     */
    public void confirmDelete(final ApprovalDetailModel model) {
        // With a null model this shows the retry toast and stops. Otherwise deletion only starts
        // from the dialog's positive button; cancel does nothing.
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        new MaterialDialog.Builder(activity)
                .content(R.string.approval_del_dialog_title)
                .positiveText(R.string.dialog_del_button)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteApproval(model);
                    }
                }).build().show();
    }

    /**
     * 复制
     */
    public void copy(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // A reimburse copy needs a non-null first category. Without one, no screen opens, but the
        // activity is still finished below.
        String type = model.type;
        if ("reimburse".equals(type)) {
            if (model.categories != null
                    && !model.categories.isEmpty()
                    && model.categories.get(0) != null) {
                ReimburseCreateActivity.navReimburseCreateActivity(activity, model.categories.get(0),
                        model.project, model.task);
            }
        } else if ("work_report".equals(type)) {
            WorkReportAddActivity.copyWorkReport(activity, model);
        } else {
            GeneralApprovalActivity.copyApprovalActivity(activity, model);
        }
        // Runs after every branch, including a reimburse model that had no usable first category.
        activity.finish();
    }

    /**
     * 编辑
     */
    public void openEditPage(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        String type = model.type;
        if ("reimburse".equals(type)) {
            if (model.categories != null
                    && !model.categories.isEmpty()
                    && model.categories.get(0) != null) {
                ReimburseCreateActivity.navReimburseCreateActivity(activity, model.categories.get(0),
                        model.project, model.task, model.getId());
            }

        } else if ("work_report".equals(type)) {
            WorkReportAddActivity.navWorkReportActivity(activity, model);
        } else {
            // For types other than reimburse and work_report, a non-empty scopeList becomes an
            // extra element at the end of the first category's children. This happens before form
            // values are filled.
            if (model.scopeList != null
                    && !model.scopeList.isEmpty()
                    && model.categories != null
                    && !model.categories.isEmpty()) {
                //添加被通知人 scopeList
                appendNotifyScope(model.categories.get(0), model.scopeList);
            }
            if (model.categories != null
                    && !model.categories.isEmpty()
                    && model.categories.get(0) != null) {
                // The first category goes through fillFormValues with null as its last argument.
                // The same model object is then handed to the edit screen.
                DataPreprocessUtil.fillFormValues(type, model.categories.get(0), null);
                GeneralApprovalActivity.navGeneralApprovalActivity(activity, model);
            }
        }
        // The activity is finished and a refresh event is posted even when no edit screen was
        // opened because the categories were missing.
        activity.finish();
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
    }

    /**
     * 重新编辑
     */
    public void reedit(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        String type = model.type;
        // Unlike openEditPage, this treats every type the same way and does not finish the
        // activity.
        if (model.scopeList != null
                && !model.scopeList.isEmpty()
                && model.categories != null
                && !model.categories.isEmpty()) {
            appendNotifyScope(model.categories.get(0), model.scopeList);
        }
        if (model.categories != null
                && !model.categories.isEmpty()
                && model.categories.get(0) != null) {
            DataPreprocessUtil.fillFormValues(type, model.categories.get(0), null);
            // Only the elements the approval marks editable (the flag that offers 重新编辑 in the
            // detail) can be changed; the others are shown read-only.
            if (model.categories.get(0).getChildren() != null) {
                for (ApprovalOptionsModel child : model.categories.get(0).getChildren()) {
                    if (child != null && !child.editable) child.setPropertiesForbidden(true);
                }
            }
            // Reached only when a first category exists; otherwise the call does nothing after the
            // notify step.
            ReeditApprovalActivity.reeditApprovalActivity(activity, model);
        }
    }

    /**
     * 撤回
     */
    public void retract(final Context context, final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;
        // The prompt puts the display name of the model's type into the dialog_retract_hint format
        // string.
        final Dialog dialog = new MaterialDialog.Builder(activity)
                .content(String.format(activity.getString(R.string.dialog_retract_hint)
                        , Type2NameUtil.getApprovalTypeName(model.type)))
                .positiveText(R.string.dialog_retract_button)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The progress dialog is shown on the activity field. If the passed
                        // context is itself a detail activity, that context is finished before the
                        // request is sent. The callbacks still use the activity field.
                        activity.showDialog();
                        if (context instanceof BaseDetailActivity) {
                            ((BaseDetailActivity) context).finish();
                        }
                        // The path is type/id/retract. For example, type "leave" and id "42" give
                        // "leave/42/retract", sent as a PUT request and tagged with the activity.
                        PelvaraRestClient.putRequest(String.format("%s/%s/retract", model.type, model.getId()))
                                .setTag(activity)
                                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                                    @Override
                                    public void onFinish() {
                                        // onFinish dismisses the progress dialog, so this covers
                                        // both success and error.
                                        super.onFinish();
                                        activity.dismissDialog();
                                    }

                                    @Override
                                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                                        super.onSuccess(response);
                                        // A refresh event is posted on every success. The detail
                                        // is rebuilt from response.data only when the response
                                        // object is non-null.
                                        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                                        if (response != null) {
                                            activity.refreshWithNewDetail(response.data);
                                        }
                                    }

                                    @Override
                                    public void onError(String code, String msg) {
                                        super.onError(code, msg);
                                        App.showToast(msg);
                                    }
                                });
                    }
                }).build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 审批相关
     */

    public void approve(final ApprovalDetailModel model, Map<String, Object> changes, boolean isReset) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // The last argument tells RejectApprovalActivity which action this is: 1 (approve) here,
        // 2 in reject and 3 in hasten. All three open the same screen.
        ProcessApprovalParam processApprovalParam = new ProcessApprovalParam(model.getId(),
                model.type, model.getTitle(), 1);
        // The auth flag comes from the current node. It is set the same way in hasten and reject.
        processApprovalParam.setAuthOpen(model.isCurrentNodeUseAuth());
        processApprovalParam.setChanges(changes);
        // isReset is stored as the param's decreaseStore flag.
        processApprovalParam.setDecreaseStore(isReset);

        // For reimburse, the case-required flag is read from the model itself; for other types,
        // from the first category. With no first category the flag is never set.
        if (model.categories != null && !model.categories.isEmpty()
                && model.categories.get(0) != null) {
            processApprovalParam.setCaseRequired("reimburse".equals(model.type) ?
                    model.propertiesIscaserequired() :
                    model.categories.get(0).propertiesIscaserequired());
        }
        RejectApprovalActivity.navRejectApprovalActivity(activity, processApprovalParam);
    }

    /**
     * 催办
     */
    public void hasten(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // Mode 3 carries only the id, type, title and auth flag, with no form changes.
        ProcessApprovalParam processApprovalParam = new ProcessApprovalParam(model.getId(),
                model.type, model.getTitle(), 3);
        processApprovalParam.setAuthOpen(model.isCurrentNodeUseAuth());
        RejectApprovalActivity.navRejectApprovalActivity(activity, processApprovalParam);
    }

    /**
     * 驳回
     */
    public void reject(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        final ProcessApprovalParam param = new ProcessApprovalParam(model.getId(), model.type,
                model.getTitle(), 2);
        // Unlike approve, reject also sends the current node index and the owner's full name.
        param.setCurrentIndex(model.getCurrentIndex());
        param.setCurrentName(model.getOwnerInfo().fullname);
        param.setAuthOpen(model.isCurrentNodeUseAuth());
        param.setChanges(changes);

        // True only for a system flow whose first category has passThrough set; see isPassThrough.
        param.setPassThrough(isPassThrough(model));

        // A parallel approval needs confirmation first. The message depends on
        // processedInParallelApproval(). Cancel closes the dialog without navigating.
        if (model.isParallelApproval()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.dialog_title);
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.okay_action);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    RejectApprovalActivity.navRejectApprovalActivity(activity, param);
                }
            });
            if (model.processedInParallelApproval()) {
                builder.content(R.string.parallel_has_processed);
            } else {
                builder.content(R.string.parallel_no_processed);
            }
            builder.build().show();

        } else {
            RejectApprovalActivity.navRejectApprovalActivity(activity, param);
        }
    }

    /**
     * 转交
     */
    public void depute(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // The second argument is 0 here and 1 in acceptDepute. Otherwise both methods pass the
        // same arguments.
        ApprovalDeputeActivity.navToApprovalDeputeActivity(activity,
                0,
                model.getTitle(),
                model.type,
                model.getId(),
                model.owner,
                model.isCurrentNodeUseAuth(), changes);
    }

    /**
     * 授权审批
     */
    public void acceptDepute(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        ApprovalDeputeActivity.navToApprovalDeputeActivity(activity,
                1,
                model.getTitle(),
                model.type,
                model.getId(),
                model.owner,
                model.isCurrentNodeUseAuth(),
                changes);
    }


    /**
     * 审批流程相关
     */

    /**
     * 选择审批流程后提交操作
     */
    public void selectFlowAndSubmit(final ApprovalDetailModel model,
                                    final ApprovalFlow flow,
                                    final boolean isCreated) {
        // The flow is checked before the model, so a null flow shows the select-flow toast even
        // when the model is also null.
        if (checkNullWithMessage(R.string.approval_select_flow, flow)) return;
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        final String flowId = flow.id;
        // A two-item list: index 0 submits with the chosen flow, index 1 saves a draft.
        final Dialog dialog = new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{
                        activity.getString(R.string.right_submit),
                        activity.getString(R.string.save)
                })
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(final MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // A null, empty or "-1" flow id is refused. The toast asks the
                                // user to select a flow when isCreated is true, and reports that
                                // there is no flow otherwise.
                                if (flowId == null
                                        || TextUtils.isEmpty(flowId) || "-1".equals(flowId)) {
                                    App.showToast(activity.getString(isCreated
                                            ? R.string.approval_select_flow
                                            : R.string.approval_none_flow));
                                } else {
                                    // model.name, not the title, is passed on to submitApproval
                                    // and from there to the events.
                                    submitApproval(model.getId(), model.type, model.name, flowId);
                                }
                                break;
                            case 1://保存草稿
                                saveDraft(model);
                                break;
                        }
                    }
                }).build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 通用
     */

    /**
     * 保存草稿
     */
    public void saveDraft(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // No request is sent here. The success toast, the close event and finishing the activity
        // all happen locally, and then hybridBridge receives the id, type and name.
        App.showToast("保存成功");
        EventBus.getDefault().post(StatusEvent.buildCloseCreatePageEvent());
        activity.finish();
        StatusEvent.hybridBridge(model.getId(), model.type, model.name);
    }

    /**
     * 完成编辑
     */
    public void finishEdit(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        // Only broadcasts the edited id and closes the screen. Nothing is sent to the server here.
        EventBus.getDefault().post(StatusEvent.buildEditApprovalEvent(model.getId()));
        activity.finish();
    }

    /**
     * 删除审批
     */
    private void deleteApproval(final ApprovalDetailModel model) {
        if (checkNullWithMessage(R.string.retry_msg_toast, model)) return;

        activity.showDialog();
        // The path is type/id, sent as a DELETE request.
        PelvaraRestClient.deleteRequest(String.format("%s/%s", model.type, model.getId()))
                .setTag(activity).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                activity.dismissDialog();
                // On success the deleted id is posted in a delete event before the screen closes.
                EventBus.getDefault().post(StatusEvent.buildDeleteItemEvent(model.getId()));
                activity.finish();
            }

            @Override
            public void onError(String code, String msg) {
                // On error the dialog is dismissed and the server message is shown. The screen
                // stays open.
                super.onError(code, msg);
                activity.dismissDialog();
                App.showToast(msg);
            }
        });
    }

    /**
     * 添加通知人
     */
    private void appendNotifyScope(ApprovalOptionsModel optionsModel, List<String> scopeList) {
        // A null optionsModel is ignored. A non-empty list becomes a JSON string through
        // Convert.toJson; a null or empty list leaves an empty string. The new element is created
        // with required set to false and appended to getChildren(), which must be non-null.
        if (optionsModel != null) {
            String scopeString = "";
            if (scopeList != null && scopeList.size() > 0) {
                scopeString = Convert.toJson(scopeList);
            }
            Map<String, Object> properties = new HashMap<>();
            properties.put("required", false);
            ApprovalOptionsModel notifyModel = new ApprovalOptionsModel("_@notifypersion_pre_add"
                    , "\u88ab\u901a\u77e5\u4eba"
                    , "scopeList", properties);
            notifyModel.setValue(scopeString);
            optionsModel.getChildren().add(notifyModel);
        }
    }

    /**
     * 是否是通过直接流转
     */
    private boolean isPassThrough(ApprovalDetailModel model) {
        // Returns false for a null model or a missing first category. Otherwise it needs both a
        // system flow and the category's passThrough flag.
        if (model != null
                && model.categories != null
                && !model.categories.isEmpty()
                && model.categories.get(0) != null) {
            ApprovalOptionsModel category = model.categories.get(0);
            return model.isSystemFlow() && category.passThrough;
        }
        return false;
    }


    private void submitApproval(final String id, final String type, final String name, String flowId) {
        // The body is {"processId": flowId, "status": "0"}, posted to type/id/process.
        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "processId", flowId);
        JsonHelp.putObject(object, "status", "0");
        activity.showDialog();
        PelvaraRestClient.postRequest(String.format("%s/%s/process", type, id))
                .setTag(activity)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        activity.dismissDialog();
                        Toast.makeText(activity, R.string.toast_submit_success, Toast.LENGTH_SHORT).show();
                        // For hrm_member, the remind id stored in App is read through takeObject,
                        // and the remind is finished only when that id is present. Every other
                        // type posts a successful submit event and calls hybridBridge instead.
                        if (type.equals("hrm_member")) {
                            Long remindId = (Long) App.takeObject("_object_key_hrm_remind_id");
                            if (remindId != null) {
                                HrmDataUtils.finishRemind(activity, id, type, name, remindId);
                            }
                        } else {
                            EventBus.getDefault().post(StatusEvent.buildSubmitEvent(id, type, true));
                            StatusEvent.hybridBridge(id, type, name);
                        }

                        // Both branches then post the close-create-page event and finish the
                        // activity.
                        EventBus.getDefault().post(StatusEvent.buildCloseCreatePageEvent());
                        activity.finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // On failure the activity stays open, and a submit event with false is
                        // posted so listeners see the failure.
                        activity.dismissDialog();
                        App.showLongToast(msg);
                        EventBus.getDefault().post(StatusEvent.buildSubmitEvent(id, type, false));
                    }
                });
    }


    /****************************动态可空性检测*********************************/
    /**
     * 检测数据中是否有空,有空则return true
     */
    private static boolean checkAndToast(String errMsg, Object... objects) {
        // Stops at the first null. An empty argument list finds no null and shows no toast. Only
        // null counts, so empty strings pass.
        boolean hasNull = false;
        for (Object object : objects) {
            if (object == null) {
                hasNull = true;
                break;
            }
        }
        if (hasNull) App.showToast(errMsg);
        return hasNull;
    }

    private static boolean checkNullWithMessage(@StringRes int errId, Object... objects) {
        // Resolves the message through App.application rather than the activity, so it needs no
        // live screen.
        return checkAndToast(App.application.getString(errId), objects);
    }
}

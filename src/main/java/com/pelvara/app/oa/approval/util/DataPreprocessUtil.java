/*
 * Prepares approval form data for display and submission. Detail models from the server are
 * rewritten in place: reimburse amounts and types are set, and children are sorted by property
 * weight. fetchOptionsAndOpen downloads a form's option tree and fills it in the background
 * through fillFormValues, using caller or device values, then opens GeneralApprovalActivity on the
 * UI thread. startTypedApproval and startOutdoorApproval build the form-data map for that path,
 * and the static callback carries a one-shot listener into the next fetchOptionsAndOpen. Other
 * helpers build tagged approver names, check whether a group's members are all unavailable, and
 * convert files to and from JSON and maps.
 */
package com.pelvara.app.oa.approval.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审批数据预处理
 */
public class DataPreprocessUtil {

    private static Gson gson = Convert.buildGson(new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation());

    /**
     * These field-name lists are loaded from resources when the class is loaded, so
     * App.application must be set before this class is first used. Which list holds a field name
     * decides its editability in fillFormValues.
     */
    private static final List<String> hrmApprovalMap = Arrays.asList(App.application.getResources()
            .getStringArray(R.array.hrm_approval_map));
    private static final List<String> attendanceApprovalMap = Arrays.asList(App.application.getResources()
            .getStringArray(R.array.attendance_approval_map));
    /**
     * The type argument of startTypedApproval indexes this array, so types 0 to 3 map to these
     * keys in order. The bounds check there must match the array length.
     */
    private static final String[] formTypeKeys = new String[]{"vacate", "hrm_travel", "hrm_postCheckIn", "hrm_exception"};
    private static final List<String> outdoorApprovalMap = Arrays.asList(App.application.getResources()
            .getStringArray(R.array.outdoor_approval_map));
    /**
     * Form keys for which fillFormValues does anything; calls with any other key return without
     * touching the options.
     */
    private static final List<String> hrmApprovalType = new ArrayList<>(Arrays.asList(App.application.getResources()
            .getStringArray(R.array.hrm_approval_type)));

    /**
     * 预处理审批详情数据
     */
    public static ApprovalDetailModel prepareApprovalDetail(ApprovalDetailModel model) {
        // Mutates the model in place and returns the same instance. A null model, or one without
        // categories, passes through unchanged.
        if (model != null && model.categories != null && !model.categories.isEmpty()) {
            // For reimburse forms the first category is a three-level tree: the outer table, its
            // child tables, and each child's sub-forms. Every level gets its amount copied into
            // value, and the lower two levels get fixed type tags.
            if ("reimburse".equals(model.type)) {
                ApprovalOptionsModel optionsModel = model.categories.get(0);
                if (optionsModel != null && optionsModel.getChildren() != null) {
                    optionsModel.setValue(optionsModel.getAmount());//最外层报销大表设置金额
                    for (ApprovalOptionsModel childOptionModel : optionsModel.getChildren()) {//循环每一个报销子表
                        if (childOptionModel != null) {
                            childOptionModel.setType("reimbursechildform");
                            childOptionModel.setValue(childOptionModel.getAmount());
                            if (childOptionModel.getChildren() != null) {//遍历报销子表包含的子表单
                                for (ApprovalOptionsModel grandChildModel : childOptionModel.getChildren()) {//子表单
                                    grandChildModel.setValue(grandChildModel.getAmount());
                                    grandChildModel.setType("childformitem");
                                    // Blanking displayName hides the sub-form's own title. Its
                                    // amount is shown instead as a field that addAmountItem puts
                                    // first.
                                    if (grandChildModel.getProperties() != null) {/*此处将子表单隐藏掉*/
                                        grandChildModel.getProperties().put("displayName", "");
                                    }
                                    //给子表单添加独立的报销金额
                                    addAmountItem(grandChildModel.getChildren(), grandChildModel.getAmount());
                                }
                            }
                        }
                    }
                }
            }
            // Sorting runs for every form type, not only reimburse. Only the direct children of
            // the first category are reordered.
            sortChildren(model.categories.get(0));
        }
        return model;
    }

    /**
     * Sorts the child list in place by ascending propertiesWeight. A null parent or a null child
     * list is ignored.
     */
    public static void sortChildren(ApprovalOptionsModel parent) {
        if (parent != null && parent.getChildren() != null) {
            Collections.sort(parent.getChildren(), new ApprovalOptionComp());
        }
    }

    public static void sortOptions(List<ApprovalOptionsModel> options) {
        if (options != null) {
            Collections.sort(options, new ApprovalOptionComp());
        }
    }

    /**
     * Orders options by ascending propertiesWeight; for example, weights 3, 1, 2 sort to 1, 2, 3.
     * Equal weights compare as 0, so Collections.sort keeps their relative order.
     */
    private static class ApprovalOptionComp implements Serializable, Comparator<ApprovalOptionsModel> {

        @Override
        public int compare(ApprovalOptionsModel lhs, ApprovalOptionsModel rhs) {
            if (lhs != null && rhs != null) {
                int lhsValue = lhs.propertiesWeight();
                int rhsValue = rhs.propertiesWeight();
                if (lhsValue < rhsValue) {
                    return -1;
                } else if (lhsValue == rhsValue) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return -1;
        }
    }

    /**
     * 给子表增加独立的报销金额
     */
    private static void addAmountItem(List<ApprovalOptionsModel> options, String amount) {
        // Builds a required numeric amount field with the unit 元, preset to the sub-form's amount.
        // It is inserted at index 0 through CollectionUtils.insertIfInRange, whose range check
        // decides whether the field is added.
        Map<String, Object> properties = new HashMap<>();
        properties.put("required", true);
        properties.put("isAmount", true);
        properties.put("unit", "元");
        ApprovalOptionsModel amountModel = new ApprovalOptionsModel("_@amount_pre_add", "报销金额", "number", properties);
        amountModel.setValue(amount);
        CollectionUtils.insertIfInRange(options, 0, amountModel);
    }

    /**
     * Removes vacate and reimburse entries from the children in place. It returns flags: index 0
     * is 1 if a vacate entry was removed, index 1 if a reimburse entry was removed. For example,
     * children [vacate, text, reimburse] become [text] and the result is {1, 1}.
     */
    public static int[] removeVacateAndReimburse(ApprovalOptionsModel options) {
        final int[] result = {0, 0};
        if (options != null && options.getChildren() != null) {
            int counter = 0;//已移除的个数
            Iterator<ApprovalOptionsModel> iterator = options.getChildren().iterator();
            while (iterator.hasNext()) {
                ApprovalOptionsModel element = iterator.next();
                if (element != null && "vacate".equals(element.getType())) {
                    result[0] = 1;
                    counter++;
                    iterator.remove();
                } else if (element != null && "reimburse".equals(element.getType())) {
                    result[1] = 1;
                    counter++;
                    iterator.remove();
                }
                // Scanning stops after two removals in total, so any later entries are left
                // unchecked.
                if (counter == 2) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 填充表单数据
     */
    public static void fillFormValues(String key, ApprovalOptionsModel rawOptions, Map<String, Object> formData) {
        // Only direct children of rawOptions are considered. A child is filled only when its
        // fieldName appears in the hrm, attendance or outdoor list.
        if (!hrmApprovalType.contains(key)) {
            return;
        }
        // The union of the three lists is rebuilt on every call.
        List<String> fillDataApprovalMap = new ArrayList<>();
        fillDataApprovalMap.addAll(hrmApprovalMap);
        fillDataApprovalMap.addAll(attendanceApprovalMap);
        fillDataApprovalMap.addAll(outdoorApprovalMap);
        if (rawOptions != null && rawOptions.getChildren() != null) {
            for (ApprovalOptionsModel model : rawOptions.getChildren()) {
                if (model != null && fillDataApprovalMap.contains(model.propertiesFieldName())) {
                    //塞入数据
                    if ("subform".equals(model.getType())) {
                        // Subform data must be a list of row maps keyed by field name. Anything
                        // else leaves this empty list, which adds no rows.
                        List<Map<String, Object>> rawSubFormData = new ArrayList<>();
                        if (formData != null && formData.get(model.propertiesFieldName()) instanceof List) {
                            rawSubFormData = (List<Map<String, Object>>) formData.get(model.propertiesFieldName());
                        }
                        fillSubformRows(model, rawSubFormData);
                    } else {
                        Object value = null;
                        if (formData != null) {
                            value = formData.get(model.propertiesFieldName());
                        }
                        // A value supplied by the caller wins. Only when it is absent do
                        // device_name and device_id get filled from the device; other fields keep
                        // their server value.
                        if (value != null) {
                            model.setValue(value);
                        } else {
                            fillDeviceValue(model, model.propertiesFieldName());
                        }
                    }
                    //数据填充完毕后设置属性
                    if (attendanceApprovalMap.contains(model.propertiesFieldName())) {
                        // After filling, attendance fields are editable and hrm fields are locked.
                        // Fields found only in the outdoor list follow their own editable
                        // property.
                        model.setPropertiesForbidden(false);
                    } else if (hrmApprovalMap.contains(model.propertiesFieldName())) {
                        model.setPropertiesForbidden(true);
                    } else {
                        model.setPropertiesForbidden(!model.propertiesEditable());
                    }
                }
            }
        }
    }

    /**
     * device_name takes the Bluetooth adapter's name and is left unset when the device has no
     * adapter. device_id comes from SecurePref. Any other field name is ignored.
     */
    private static void fillDeviceValue(ApprovalOptionsModel optionsModel, String fieldName) {
        if (optionsModel == null) return;
        switch (fieldName) {
            case "device_name":
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    optionsModel.setValue(mBluetoothAdapter.getName());
                }
                break;
            case "device_id":
                optionsModel.setValue(SecurePref.getInstance().getDeviceId());
                break;
        }
    }

    /**
     * The subform's first child serves as the template row. For each data row, a new row carrying
     * the subform's id and the template's name and type is appended. Each template cell is cloned,
     * with its value looked up in the row map by fieldName. For example, two data rows give three
     * children: the template plus two filled rows.
     */
    private static void fillSubformRows(ApprovalOptionsModel subformModel, List<Map<String, Object>> rawData) {
        if (subformModel == null || subformModel.getChildren() == null || subformModel.getChildren().isEmpty() || rawData == null)
            return;
        ApprovalOptionsModel sampleItemModel = subformModel.getChildren().get(0);
        for (Map<String, Object> rowData : rawData) {
            ApprovalOptionsModel rowOptions = new ApprovalOptionsModel();
            rowOptions.setId(subformModel.getId());
            rowOptions.setName(sampleItemModel.getName());
            rowOptions.setType(sampleItemModel.getType());
            List<ApprovalOptionsModel> rowModels = new ArrayList<>();
            // Cloned cells copy only id, name, type and value. The template cells' properties are
            // not carried over.
            for (ApprovalOptionsModel rawRowItemOptions : sampleItemModel.getChildren()) {
                ApprovalOptionsModel model = new ApprovalOptionsModel();
                model.setId(rawRowItemOptions.getId());
                model.setName(rawRowItemOptions.getName());
                model.setType(rawRowItemOptions.getType());
                model.setValue(rowData.get(rawRowItemOptions.propertiesFieldName()));
                rowModels.add(model);
            }
            rowOptions.setChildren(rowModels);
            subformModel.getChildren().add(rowOptions);
        }
    }

    /**
     * 4种表单,塞入对应数据后获取表单并填充
     */
    public static void startTypedApproval(Context context, int type, Map<String, Object> data) {
        // Type 0 opens vacate, 1 hrm_travel, 2 hrm_postCheckIn and 3 hrm_exception. Any other
        // value shows a toast and opens nothing.
        if (type < 0 || type > 3) {
            App.showToast("暂无对应类型的表单");
            return;
        }
        String originFormType = formTypeKeys[type];
        Map<String, Object> formData = new HashMap<>();
        // Vacate and travel both wrap the time range as period.items holding one start/end pair.
        // The times are converted with String.valueOf, so a missing time becomes the text "null".
        if (TextUtils.equals(originFormType, "vacate")) {
            //请假
            Map<String, Object> period = new HashMap<>();
            List<Map<String, Object>> items = new ArrayList<>();
            Map<String, Object> item = new HashMap<>();
            item.put("start", String.valueOf(data.get("startTime")));
            item.put("end", String.valueOf(data.get("endTime")));
            items.add(item);
            period.put("items", items);
            formData.put("period", period);

        } else if (TextUtils.equals(originFormType, "hrm_exception")) {
            //异常考勤
            formData.put("absenceDate", DateUtils.formatDate((String) data.get("exceptionReasonTime")));//日期
            // absenceDate reformats exceptionReasonTime, which must be a String for the cast.
            // dueCheckIn passes the same raw value through unchanged.
            formData.put("checkInTime", data.get("exceptionReasonTimeStr"));//实际打卡时间
            formData.put("dueCheckIn", data.get("exceptionReasonTime"));//应打卡时间
            formData.put("absenceResult", data.get("exceptionReasonStatus"));//结果

        } else if (TextUtils.equals(originFormType, "hrm_travel")) {
            //出差
            Map<String, Object> period = new HashMap<>();
            List<Map<String, Object>> items = new ArrayList<>();
            Map<String, Object> item = new HashMap<>();
            item.put("start", String.valueOf(data.get("startTime")));
            item.put("end", String.valueOf(data.get("endTime")));
            items.add(item);
            period.put("items", items);
            formData.put("period", period);

        } else if (TextUtils.equals(originFormType, "hrm_postCheckIn")) {
            //补卡
            formData.put("postCheckInTime", data.get("forgetCheckInTime"));//日期

        }
        // The map built here is only a seed. fillFormValues copies just the fields whose names are
        // on its lists.
        fetchOptionsAndOpen(context, originFormType, formData);
    }

    /**
     * Static. It is set only by startOutdoorApproval and taken by the next fetchOptionsAndOpen,
     * which fires it once on success.
     */
    private static OnCreateApprovalCallback callback;

    /**
     * Invoked on the UI thread, after the general approval screen has been launched.
     */
    public interface OnCreateApprovalCallback {
        void onApprovalCreated();
    }

    /**
     * 外勤发起审批
     */
    public static void startOutdoorApproval(Context context, String originFormType, Map<String, Object> data,
                                            OnCreateApprovalCallback onCreateApprovalCallback) {
        callback = onCreateApprovalCallback;
        if (data == null) return;
        Map<String, Object> formData = new HashMap<>();
        formData.put("outdoorTitle", data.get("outdoorTitle"));
        formData.put("sendTime", data.get("sendTime"));
        formData.put("realStartTime", data.get("realStartTime"));
        formData.put("realEndTime", data.get("realEndTime"));
        formData.put("location", data.get("location"));
        // Each Long in subDuePunchTime becomes one row map under the same key, and other element
        // types are dropped. For example, [t1, "x", t2] gives two rows, which fillSubformRows
        // later turns into filled subform rows.
        if (data.get("subDuePunchTime") instanceof List) {
            List<Object> rawObjs = (List<Object>) data.get("subDuePunchTime");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object obj : rawObjs) {
                if (obj instanceof Long) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("subDuePunchTime", obj);
                    rows.add(row);
                }
            }
            formData.put("subDuePunchTime", rows);
        }
        fetchOptionsAndOpen(context, originFormType, formData);
    }

    /**
     * 从接口获取表单options，并填充表单数据,通过进入审批详情页
     *
     * @param context  上下文
     * @param approval 表单分类key
     * @param formData 表单数据（可为空）
     */
    public static void fetchOptionsAndOpen(final Context context, final String approval, final Map<String, Object> formData) {
        // The pending callback is captured and cleared first, so it stays bound to this request
        // even if another call starts before the response. It is dropped when approval is empty.
        final OnCreateApprovalCallback createdCallback = callback;
        callback = null;
        if (approval == null || TextUtils.isEmpty(approval)) {
            return;
        }

        // The progress dialog is shown only for BaseActivity contexts. The UI continuation
        // dismisses it.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }

        //启动详情界面
        PelvaraRestClient.get(context, String.format("options/%s?depth=3", approval), null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String url, final JSONObject object) {
                        super.onObject(url, object);
                        // Parsing and filling run on a background thread. The continuation below
                        // runs on the UI thread, where dismissing the dialog and navigating must
                        // happen.
                        Task.callInBackground(new Callable() {
                            @Override
                            public ApprovalOptionsModel call() throws Exception {
                                ApprovalOptionsModel model = gson.fromJson(object.toString(), ApprovalOptionsModel.class);
                                if (model != null && model.getChildren() != null) {
                                    fillFormValues(approval, model, formData);
                                }
                                return model;
                            }
                        }).continueWith((Continuation<ApprovalOptionsModel, Object>) task -> {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissDialog();
                            }
                            // A null result without an error opens nothing. An exception in the
                            // background step is only logged. The callback fires only after
                            // navigation.
                            if (task.getResult() != null) {
                                GeneralApprovalActivity.navGeneralApprovalActivity(context, task.getResult());
                                if (createdCallback != null) {
                                    createdCallback.onApprovalCreated();
                                }
                            } else if (task.isFaulted()) {
                                Log.e("DataPreprocessUtil", "fetchOptionsAndOpen", task.getError());
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
    }

    /**
     * 是否具有全量的同意人
     */
    public static boolean containsAllOwners(List<Long> allIds, History history) {
        // Collects the owner ids of the multi-approval sub-histories, converted with
        // StringUtils.toLong, and checks that each id in allIds is among them. An empty allIds
        // gives true. Missing history gives false unless allIds is empty.
        List<Long> ownersIds = new ArrayList<>();
        if (history != null && history.getMultiApprovalHistory() != null && history.getMultiApprovalHistory().getMultiHistory() != null) {
            for (History subHistory : history.getMultiApprovalHistory().getMultiHistory()) {
                if (subHistory != null) {
                    ownersIds.add(StringUtils.toLong(subHistory.getOwner()));
                }
            }
        }
        return ownersIds.containsAll(allIds);
    }

    /**
     * 拼接 UserMeta 显示内容
     * - 离职
     * - 删除
     * - 停用
     * - 未激活
     * - 无可用成员
     */
    public static String buildUserDisplayName(UserMeta approver, boolean isDelegated, boolean allApproversUnavailable) {
        // Returns an HTML fragment. It starts with the full name, colored green for types 15 and
        // 6. Then comes at most one orange status tag, checked in the order blocked, deleted,
        // unactivated, left. The no-available-members tag and the delegated marker follow. For
        // example, a blocked, delegated user gives the name, then (已停用) in orange, then (被委托).
        if (approver == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (15 == approver.type || 6 == approver.type) {    //用户组或审批角色的名称改色
            sb.append("<font color=\"#20d152\">");
        }

        sb.append(approver.fullname);

        if (15 == approver.type || 6 == approver.type) {
            sb.append("</font>");
        }

        if (approver.isBlocked()) {
            sb.append("<font color=\"#ff662b\">");
            sb.append("(已停用)");
            sb.append("</font>");
        } else if (approver.isDeleted()) {
            sb.append("<font color=\"#ff662b\">");
            sb.append(approver.isApprovalRole() ? "(角色已删除)" : "(已删除)");
            sb.append("</font>");
        } else if (approver.isUnActivated()) {
            sb.append("<font color=\"#ff662b\">");
            sb.append("(未激活)");
            sb.append("</font>");
        } else if (approver.isLeave()) {
            sb.append("<font color=\"#ff662b\">");
            sb.append("(已离职)");
            sb.append("</font>");
        }
        // This tag is skipped for deleted approvers, but it can follow a blocked, unactivated or
        // left tag.
        if (allApproversUnavailable && !approver.isDeleted()) {
            sb.append("<font color=\"#FF662B\">");
            sb.append("(无可用成员)");
            sb.append("</font>");
        }
        if (isDelegated) {
            sb.append("(被委托)");
        }

        return sb.toString();
    }

    /**
     * 用户组或审批角色下的审批人是否全部不可用
     */
    public static boolean allApproversUnavailable(UserMeta approver, Map<String, List<String>> approverMap, List<UserMeta> displayApprovers) {
        // Only approvers of type 15 or 6 are checked. A null approver, or one of any other type,
        // gives false.
        if (approver != null) {
            if (15 == approver.type || 6 == approver.type) {  //用户组或审批角色
                // 如果审人为空
                if (approverMap == null || approverMap.isEmpty()) return false;
                // 如果 displayApprovers 为空
                if (CollectionUtils.isNullOrEmptyList(displayApprovers)) return true;
                // approverMap is keyed by the group approver's id and holds its member ids.
                List<String> approvers = approverMap.get(approver.id);
                // 当审人 id 已经移除时
                if (CollectionUtils.isNullOrEmptyList(approvers)) return true;

                // Each member found in displayApprovers sets the flag to whether it is blocked,
                // deleted, left or unactivated, and the loop stops at the first available member.
                // Ids that are not found leave the flag unchanged. For example, members [a, b],
                // with a missing and b blocked, give true.
                boolean allApproversUnavailable = true;
                for (String id : approvers) {
                    UserMeta user = findUserById(id, displayApprovers);
                    if (user != null) {
                        allApproversUnavailable = user.isBlocked() || user.isDeleted() || user.isLeave() || user.isUnActivated();
                    }

                    if (!allApproversUnavailable) break;
                }

                return allApproversUnavailable;
            }
        }

        return false;
    }

    /**
     * 从给定的 userMetas 中找出指定的 userMeta
     */
    private static UserMeta findUserById(String userId, List<UserMeta> userMetas) {
        // Linear scan comparing ids with TextUtils.equals, so a null userId matches a user with a
        // null id. Returns null when no user matches.
        for (UserMeta user : userMetas) {
            if (TextUtils.equals(userId, user.id)) {
                return user;
            }
        }

        return null;
    }

    /**
     * Writes images from getSelectedFiles and attachments from getAttachments as JSON arrays on
     * jsonObject. Each key is written only when its source list is non-null, so an empty list
     * still writes an empty array.
     */
    public static void putAttachments(JSONObject jsonObject, AttachmentContainer data) {
        //处理图片
        JSONArray images = new JSONArray();
        if (data.getSelectedFiles() != null) {
            for (CommonFileModel model : data.getSelectedFiles()) {
                JSONObject json = new JSONObject();
                JsonHelp.putObject(json, "id", model.id);
                JsonHelp.putObject(json, "name", model.name);
                JsonHelp.putObject(json, "type", model.type);
                JsonHelp.putObject(json, "length", model.length);
                JsonHelp.putObject(json, "imageUrl", model.url);
                JsonHelp.addObject(images, json);
            }
            JsonHelp.putObject(jsonObject, "images", images);
        }
        //处理附件
        JSONArray attachments = new JSONArray();
        if (data.getAttachments() != null) {
            for (CommonFileModel model : data.getAttachments()) {
                JSONObject json = new JSONObject();
                JsonHelp.putObject(json, "id", model.id);
                // Attachment entries carry a fixed version of "1" and a createdAt value, which
                // image entries lack. Images put the URL under imageUrl instead of url.
                JsonHelp.putObject(json, "version", "1");
                JsonHelp.putObject(json, "name", model.name);
                JsonHelp.putObject(json, "type", model.type);
                JsonHelp.putObject(json, "length", model.length);
                JsonHelp.putObject(json, "createdAt", model.createdAt);
                JsonHelp.putObject(json, "url", model.url);
                JsonHelp.addObject(attachments, json);
            }
            JsonHelp.putObject(jsonObject, "attachments", attachments);
        }
    }

    /**
     * 通用地处理 seal 标签属性
     */
    public static void putSignature(JSONObject jsonObject, CommonFileModel model) {
        // Stores the file's id, name, type, length and url under the signature key. A null model
        // leaves jsonObject unchanged.
        if (model == null) {
            return;
        }
        JSONObject json = new JSONObject();
        JsonHelp.putObject(json, "id", model.id);
        JsonHelp.putObject(json, "name", model.name);
        JsonHelp.putObject(json, "type", model.type);
        JsonHelp.putObject(json, "length", model.length);
        JsonHelp.putObject(json, "url", model.url);
        JsonHelp.putObject(jsonObject, "signature", json);
    }

    public static CommonFileModel fileModelFromMap(Map<String, String> fileMap) {
        CommonFileModel fileModel = new CommonFileModel();
        // url is preferred over src when both keys exist. With neither key, the url field keeps
        // its default. The other fields are copied directly.
        if (fileMap.containsKey("url")) {
            fileModel.url = fileMap.get("url");
        } else if (fileMap.containsKey("src")) {
            fileModel.url = fileMap.get("src");
        }
        fileModel.createdAt = fileMap.get("createdAt");
        fileModel.id = fileMap.get("id");
        fileModel.length = fileMap.get("length");
        fileModel.type = fileMap.get("type");
        fileModel.name = fileMap.get("name");
        return fileModel;
    }
}

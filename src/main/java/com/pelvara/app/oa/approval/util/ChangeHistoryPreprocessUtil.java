/*
 * Prepares an approval's review history for display, then opens the history screen with the same
 * model. indexChildren maps the first category's direct children by id. processChangeOperations
 * then rewrites each review's change operations in place: operations for unknown or non-viewable
 * fields are removed, and the rest get a display name and readable content. formatChangeData turns
 * each stored JSON value into text according to the field type. parseAttachments supplies file
 * lists for attachment and image fields. All JSON parsing goes through one static Gson.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ChangeOperation;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.core.util.Numben2CN;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangeHistoryPreprocessUtil {
    /**
     * Shared by every parse in this class. It is built by Convert.buildGson from a fresh
     * GsonBuilder.
     */
    private static Gson gson = Convert.buildGson(new GsonBuilder());

    public static void showHistory(Context context, ApprovalDetailModel approvalDetailModel) {
        // Only the first category is consulted, so categories must be non-empty. Only that
        // category's direct children become lookup targets for change operations.
        ApprovalOptionsModel rootNode = approvalDetailModel.categories.get(0);
        Map<String, ApprovalOptionsModel> historyMap = indexChildren(rootNode);
        // Null reviews are skipped. Every other review has its change operations changed in place.
        for (History history : approvalDetailModel.reviews) {
            if (history == null) {
                continue;
            }
            processChangeOperations(history, historyMap);

        }
        // Navigation happens only after every review is processed, so the history screen receives
        // the filtered and formatted operations.
        ApprovalHistoryActivity.navApprovalHistoryActivity(context, approvalDetailModel);
    }

    private static void processChangeOperations(History history, Map<String, ApprovalOptionsModel> historyMap) {
        // An explicit iterator lets filtered operations be removed during traversal without a
        // ConcurrentModificationException.
        Iterator<ChangeOperation> changeOperationIterator = history
                .getChangeOperations().iterator();
        while (changeOperationIterator.hasNext()) {
            ChangeOperation changeOperation = changeOperationIterator.next();
            if (changeOperation == null) {
                continue;
            }
            // Operations whose changeOptionId matches none of the indexed children are dropped.
            ApprovalOptionsModel item = historyMap.get(changeOperation.getChangeOptionId());
            if (item == null || !item.viewable) {   // 过滤掉不可见字段
                changeOperationIterator.remove();
            } else {
                // The label prefers the non-empty propertiesDisplayName and falls back to the
                // field's name.
                changeOperation.setChangeOptionName(!TextUtils.isEmpty(item.propertiesDisplayName()) ? item.propertiesDisplayName() : item.name);
                // The change data is treated as a JSON string. Content is always set, and it is ""
                // for attachment and image fields, whose files are attached separately below.
                String result = formatChangeData((String)changeOperation.getChangeData(), item);
                changeOperation.setChangeOptionContent(result);
                if ("attachment".equals(item.getType())) {
                    changeOperation.setAttachments(parseAttachments((String) changeOperation.getChangeData()));
                }
                if ("img".equals(item.getType())) {
                    changeOperation.setImages(parseAttachments((String) changeOperation.getChangeData()));
                }
            }
        }
    }

    /**
     * Null children are skipped. If two children share an id, the later one replaces the earlier,
     * because HashMap.put overwrites.
     */
    private static Map<String, ApprovalOptionsModel> indexChildren(ApprovalOptionsModel rootNode) {
        Map<String, ApprovalOptionsModel> historyMap = new HashMap<>();
        for (ApprovalOptionsModel item : rootNode.children) {
            if (item == null) {
                continue;
            }
            historyMap.put(item.id, item);
        }
        return historyMap;
    }

    private static String formatChangeData(String changeData,
                                           ApprovalOptionsModel item) {
        // Null, empty, or an encoded empty JSON string ("\"\"") all produce "" before any parsing.
        if (changeData == null || changeData.equals("")
                || changeData.equals("\"\"")) {
            return "";
        }
        switch (item.getType()) {
            // 文本、数字、链接
            case "text":
            case "string":
            case "textarea":
            case "number":
            case "url": {
                // The stored value is a JSON-quoted string, so Gson strips the quotes. Example:
                // "\"42\"" becomes "42".
                return gson.fromJson(changeData, String.class);
            }
            case "amount": {
                String amount = gson.fromJson(changeData, String.class);
                // The amount string is turned into a BigDecimal and rendered through
                // Numben2CN.toChineseMoney.
                return Numben2CN.toChineseMoney(new BigDecimal(amount));
            }
            // 日期、时间、日期 时间
            case "date": {
                String dateStr = gson.fromJson(changeData, String.class);
                return DateUtils.formatDate(dateStr);
            }
            case "time": {
                String timeStr = gson.fromJson(changeData, String.class);
                return DateUtils.formatTime(timeStr);
            }
            case "datetime": {
                String datetimeStr = gson.fromJson(changeData, String.class);
                return DateUtils.formatDateTime(datetimeStr);

            }
            // 下拉菜单、滚动菜单、选项组
            case "select":
            case "list":
            case "radio": {
                // The stored value is the option's index as a string. Example: "\"2\"" selects the
                // third entry of propertiesItems and returns its value.
                String selectedIds = gson.fromJson(changeData, String.class);
                return item.propertiesItems()
                        .get(Integer.parseInt(selectedIds)).getValue();
            }
            case "expression":{
                FunctionResultModel functionResultModel = gson.fromJson(changeData, FunctionResultModel.class);
                // String concatenation renders the result, so a null result becomes "null".
                return functionResultModel.getResult() + "";
            }
            case "checkbox": {
                List<SelectData> indexContentList =
                        gson.fromJson(changeData,
                                new TypeToken<List<SelectData>>() {
                                }.getType());
                List<ElementPropertyItem> items = item.propertiesItems();
                StringBuilder stringBuilder = new StringBuilder();
                String delimiter = "";
                // Entries that are null, or whose index is out of range or points at a null
                // option, are skipped. The delimiter is set only after the first kept entry, so
                // "、" falls only between kept entries. Each entry is built as the option value,
                // then any extra content wrapped in <u>, then the option's addInputText. Example:
                // indices 0 and 2 over options A, B, C give "A、C" plus any extra text.
                for (int i = 0; i < indexContentList.size(); i++) {
                    SelectData selectData = indexContentList.get(i);
                    if (selectData == null || items == null) {
                        continue;
                    }
                    if (selectData.getIndex() < items.size()
                            && items.get(selectData.getIndex()) != null) {
                        stringBuilder.append(delimiter);
                        String content = items.get(selectData.getIndex())
                                .getValue();
                        if (content != null && !TextUtils.isEmpty(content)) {
                            stringBuilder.append(content);
                        }
                        if (!TextUtils.isEmpty(selectData.getContent())) {
                            stringBuilder.append("<u>");
                            stringBuilder.append(selectData.getContent());
                            stringBuilder.append("</u>");
                        }
                        stringBuilder.append(items.get(selectData.getIndex()).getAddInputText());
                        delimiter = "、";
                    }
                }
                return stringBuilder.toString();
            }
            // 人员
            case "contactSelect":
            case "org":
            case "departmentSelect":
            case "scopeList": {
                // The stored value is a JSON list of id strings. They are converted to longs and
                // rendered by Contact.buildIdsString.
                List<String> ids = gson.fromJson(changeData, new TypeToken<List<String>>() {
                }.getType());
                return Contact.buildIdsString(Contact.toLongIds(ids));
            }
            // 时长
            case "period": {
                TimeGroupItemModel timeGroupItemModel = gson.fromJson(changeData, TimeGroupItemModel.class);
                String accuracy = timeGroupItemModel.getAccuracy();
                List<TimeValuePair> items = timeGroupItemModel.getItems();
                StringBuilder stringBuilder = new StringBuilder();
                String delimiter = "";
                // Each start–end pair is formatted as a date with period when accuracy is "day",
                // and as date-time otherwise. Pairs are joined with "、 ". Example: two pairs give
                // "s1 - e1、 s2 - e2".
                for (TimeValuePair timeValuePair : items) {
                    String start;
                    String end;
                    if ("day".equals(accuracy)) {
                        start = DateUtils.formatDateWithPeriod(String.valueOf(timeValuePair.getStart()));
                        end = DateUtils.formatDateWithPeriod(String.valueOf(timeValuePair.getEnd()));
                    } else {
                        start = DateUtils.formatDateTime(String.valueOf(timeValuePair.getStart()));
                        end = DateUtils.formatDateTime(String.valueOf(timeValuePair.getEnd()));
                    }
                    stringBuilder.append(delimiter).append(start).append(" - ").append(end);
                    delimiter = "、 ";

                }
                return stringBuilder.toString();
            }
            // 级联、地域选择
            case "cascade":
            case "administrativeCascade": {
                // The cascade's display text comes from CascadeData.getTextString.
                CascadeData cascadeData = gson.fromJson(changeData, CascadeData.class);
                return cascadeData.getTextString();
            }
            // 明细组件、附件、图片
            case "subform":
            // These types produce no text content. Attachments and images are exposed as file
            // lists through parseAttachments instead.
            case "attachment":
            case "img":
                return "";
            // 无效
            default:
                return "";
        }
    }
    private static List<CommonFileModel> parseAttachments(String attachmentsStr) {
        // Empty input or an encoded empty string gives a new empty list. Anything else is parsed
        // as a JSON array of CommonFileModel.
        if (!TextUtils.isEmpty(attachmentsStr) && !"\"\"".equals(
                attachmentsStr)) {
            return gson.fromJson(attachmentsStr,
                    new TypeToken<List<CommonFileModel>>() {
                    }.getType());
        } else {
            return new ArrayList<>();
        }
    }
}

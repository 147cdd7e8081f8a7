/*
 * Builds the filter lists for customers, contacts, opportunities and contracts, then edits them in
 * place. Visibility comes from field rules or from a key, custom fields go in ahead of the
 * trailing description filter, and a saved scene fills in values and summaries. toJsonObject turns
 * a CrmFilterCondition holding such a list into a request body. The numeric filter type drives
 * each step: as applyScene's formatting shows, 1 is the scene entry, 2 is contact ids, 3 is free
 * text, 4 is a date range and 5 is a dictionary choice. Filters are shared mutable objects, so
 * copyFilters gives callers a separate list to edit.
 */
package com.pelvara.app.oa.crm.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterUtils {

    /**
     * Titles for the four customer dictionaries come from synced settings with built-in defaults.
     * Status choices include the unknown entry only when CrmUtils.hasUnknownState sees the synced
     * flag set to 1.
     */
    public static List<Filter> buildCustomerFilters() {
        String statusName = SyncVersionManager.getInstance().getVersionOrDefault("customer_status_name", "客户状态");
        String sourceName = SyncVersionManager.getInstance().getVersionOrDefault("customer_source_name", "客户来源");
        String categoryName = SyncVersionManager.getInstance().getVersionOrDefault("customer_category_name", "客户分类");
        String levelName = SyncVersionManager.getInstance().getVersionOrDefault("customer_level_name", "客户级别");

        List<Filter> allFilters = new ArrayList<>();
        allFilters.add(new Filter(1, "场景管理", "sceneModel", null, false));
        allFilters.add(new Filter(2, "部门或人员", "scope", null, true));
        allFilters.add(new Filter(5, statusName, "status",
                CrmUtils.hasUnknownState() ? CustomerDictsManager.getInstance().getStatusItemsWithUnknown() : CustomerDictsManager.getInstance().getStatusItems(), false));
        allFilters.add(new Filter(5, sourceName, "source", CustomerDictsManager.getInstance().getSourceItems(), false));
        allFilters.add(new Filter(5, categoryName, "category", CustomerDictsManager.getInstance().getCategoryItems(), false));
        allFilters.add(new Filter(5, levelName, "level", CustomerDictsManager.getInstance().getLevelItems(), false));

        allFilters.add(new Filter(3, "客户名称", "name", null, false));
        allFilters.add(new Filter(3, "电话", "phone", null, false));
        allFilters.add(new Filter(3, "QQ", "qq", null, false));
        allFilters.add(new Filter(3, "微信", "weChat", null, false));
        allFilters.add(new Filter(3, "传真", "fax", null, false));
        allFilters.add(new Filter(3, "网址", "url", null, false));
        allFilters.add(new Filter(3, "地址", "address", null, false));
        allFilters.add(new Filter(3, "邮编", "zipcode", null, false));

        allFilters.add(new Filter(4, "更新时间", "updatedAt", null, false));
        allFilters.add(new Filter(4, "录入时间", "createdAt", null, false));
        allFilters.add(new Filter(4, "跟进时间", "followupAt", null, false));
        allFilters.add(new Filter(4, "未成交掉保时间", "fallAtDeal", null, true));
        allFilters.add(new Filter(4, "未跟进掉保时间", "fallAtComment", null, true));
        allFilters.add(new Filter(4, "绑定时间", "bindAt", null, true));

        allFilters.add(new Filter(2, "客户负责人", "owner", null, false));
        allFilters.add(new Filter(2, "录入人", "createdById", null, false));

        // Deal status has no synced dictionary, so its two choices are built here with ids 0 and
        // 1.
        ArrayList<DictItem> dealStatusItems = new ArrayList<>();
        dealStatusItems.add(new DictItem("未成交", 0));
        dealStatusItems.add(new DictItem("已成交", 1));
        allFilters.add(new Filter(5, "成交状态", "dealStatus", dealStatusItems, false));
        // Each builder ends with the description filter, and appendCustomFields relies on that to
        // keep it last.
        allFilters.add(new Filter(3, "备注", "description", null, false));

        return allFilters;
    }

    public static List<Filter> buildContactFilters() {
        List<Filter> allFilters = new ArrayList<>();

        allFilters.add(new Filter(2, "部门或人员", "scope", null, true));
        allFilters.add(new Filter(3, "联系人姓名", "name", null, false));
        allFilters.add(new Filter(3, "客户名称", "customerName", null, false));
        allFilters.add(new Filter(3, "部门", "department", null, false));
        allFilters.add(new Filter(3, "职位", "title", null, false));
        allFilters.add(new Filter(3, "电话", "phone", null, false));
        allFilters.add(new Filter(3, "邮箱", "email", null, false));
        allFilters.add(new Filter(3, "联系地址", "address", null, false));

        allFilters.add(new Filter(4, "更新时间", "updatedAt", null, false));
        allFilters.add(new Filter(4, "录入时间", "createdAt", null, false));
        allFilters.add(new Filter(2, "负责人", "owner", null, false));
        allFilters.add(new Filter(3, "备注", "description", null, false));

        return allFilters;
    }

    public static List<Filter> buildOpportunityFilters() {
        List<Filter> allFilters = new ArrayList<>();

        allFilters.add(new Filter(2, "部门或人员", "scope", null, true));
        allFilters.add(new Filter(3, "商机名称", "name", null, false));
        allFilters.add(new Filter(3, "客户名称", "customerName", null, false));
        allFilters.add(new Filter(3, "预计成交金额", "expectedAmount", null, false));
        allFilters.add(new Filter(4, "预计成交时间", "expectedTime", null, false));

        allFilters.add(new Filter(5, "商机级别", "level", OpportunityDictsManager.getInstance().getTypeOneItems(), false));

        allFilters.add(new Filter(4, "更新时间", "updatedAt", null, false));
        allFilters.add(new Filter(4, "录入时间", "createdAt", null, false));
        allFilters.add(new Filter(4, "跟进时间", "followupAt", null, false));

        allFilters.add(new Filter(3, "备注", "description", null, false));

        return allFilters;
    }

    public static List<Filter> buildContractFilters() {
        List<Filter> allFilters = new ArrayList<>();

        allFilters.add(new Filter(2, "部门或人员", "scope", null, true));
        allFilters.add(new Filter(3, "合同名称", "name", null, false));
        allFilters.add(new Filter(3, "客户名称", "customerName", null, false));
        allFilters.add(new Filter(3, "商机名称", "opportunityId", null, false));
        allFilters.add(new Filter(3, "合同金额", "totalAmount", null, false));
        allFilters.add(new Filter(3, "折扣", "discount", null, false));
        allFilters.add(new Filter(4, "签约日期", "signedDate", null, false));
        allFilters.add(new Filter(2, "签约人", "signedPerson", null, false));
        allFilters.add(new Filter(3, "客户签约人", "customerSignedPerson", null, false));

        allFilters.add(new Filter(5, "付款方式", "payType", PayUtils.getPayTypes(), false));

        allFilters.add(new Filter(4, "开始日期", "startDate", null, false));
        allFilters.add(new Filter(4, "结束日期", "endDate", null, false));

        allFilters.add(new Filter(3, "合同编号", "contractNum", null, false));
        allFilters.add(new Filter(3, "回款金额", "paidAmount", null, false));
        allFilters.add(new Filter(4, "更新时间", "updatedAt", null, false));
        allFilters.add(new Filter(4, "录入时间", "createdAt", null, false));
        allFilters.add(new Filter(2, "录入人", "createdById", null, false));

        allFilters.add(new Filter(3, "备注", "description", null, false));

        return allFilters;
    }

    /**
     * Returns true unless some filter's isEmpty reports a value; it stops at the first one that
     * does.
     */
    public static boolean isAllEmpty(List<Filter> filterList) {
        if (ArrayUtils.isNotEmpty(filterList)) {
            for (Filter filter : filterList) {
                if (!filter.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets each filter in place through Filter.clear; applyScene calls this before filling in a
     * scene.
     */
    public static void clearAll(List<Filter> filterList) {
        if (ArrayUtils.isNotEmpty(filterList)) {
            for (Filter filter : filterList) {
                filter.clear();
            }
        }
    }

    /**
     * Builds a new list of filter.copy() results, so adding to, removing from or reordering the
     * returned list leaves the original untouched.
     */
    public static List<Filter> copyFilters(List<Filter> allFilters) {
        List<Filter> targetFilters = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(allFilters)) {
            for (Filter filter : allFilters) {
                targetFilters.add(filter.copy());
            }
        }
        return targetFilters;
    }

    /**
     * Because of the break, only the first filter with a matching key is hidden; an unknown key
     * changes nothing.
     */
    public static void hideFilter(List<Filter> allFilters, String key) {
        if (ArrayUtils.isNotEmpty(allFilters)) {
            for (Filter filter : allFilters) {
                if (TextUtils.equals(filter.key, key)) {
                    filter.hidden = true;
                    break;
                }
            }
        }
    }

    /**
     * Mirror of hideFilter: clears hidden on the first filter whose key matches.
     */
    public static void showFilter(List<Filter> allFilters, String key) {
        if (ArrayUtils.isNotEmpty(allFilters)) {
            for (Filter filter : allFilters) {
                if (TextUtils.equals(filter.key, key)) {
                    filter.hidden = false;
                    break;
                }
            }
        }
    }

    /**
     * Rules are indexed by field, so a later rule for the same field wins. A rule with hidden == 1
     * hides its filter and any other value shows it. Filters without a rule keep their current
     * state.
     */
    public static void applyFieldRules(List<Filter> allFilters, List<FieldRule> fieldRules) {
        Map<String, FieldRule> fieldRuleMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(fieldRules)) {
            for (FieldRule rule : fieldRules) {
                fieldRuleMap.put(rule.field, rule);
            }
        }
        if (ArrayUtils.isNotEmpty(allFilters)) {
            for (Filter filter : allFilters) {
                if (fieldRuleMap.containsKey(filter.key)) {
                    filter.hidden = fieldRuleMap.get(filter.key).hidden == 1;
                }
            }
        }
    }

    /**
     * Takes the description filter off the end, appends one filter per custom field, then puts
     * description back. So [.., phone, description] becomes [.., phone, custom1, custom2,
     * description]. When description is not last, the custom fields are simply appended.
     */
    public static void appendCustomFields(List<Filter> allFilterList, List<CrmCustomFieldModel> customFields) {
        if (allFilterList == null) {
            allFilterList = new ArrayList<>();
        }

        Filter descFilter = null;
        int lastIndex = allFilterList.size() - 1;
        if (lastIndex >= 0 && TextUtils.equals(allFilterList.get(lastIndex).key, "description")) {
            descFilter = allFilterList.remove(lastIndex);
        }

        allFilterList.addAll(convertCustomFields(customFields));

        if (descFilter != null) {
            allFilterList.add(descFilter);
        }
    }

    //进行筛选字段转换
    private static List<Filter> convertCustomFields(List<CrmCustomFieldModel> customFieldModels) {
        List<Filter> filters = new ArrayList<>();

        if (ArrayUtils.isNotEmpty(customFieldModels)) {
            for (CrmCustomFieldModel model : customFieldModels) {
                filters.add(toFilter(model));
            }
        }

        return filters;
    }

    /**
     * Maps custom field types to filter types: 1 and 4 become text (3), 7 a date range (4), and 10
     * and 11 a choice (5) that carries the field's option items. Other types keep whatever type
     * the no-argument Filter gives. The key joins id and type, so field 42 of type 10 gets
     * "42_10". A null model returns a bare Filter.
     */
    private static Filter toFilter(CrmCustomFieldModel model) {
        Filter filter = new Filter();

        if (model != null) {
            if (model.type == 1 || model.type == 4) {//表示输入型
                filter.type = 3;
            } else if (model.type == 7) {//时间
                filter.type = 4;
            } else if (model.type == 10 || model.type == 11) {//单选,多选
                filter.type = 5;
                filter.setAllItems(model.optionList.optionItemList);
            }
            filter.title = model.name;
            filter.key = model.id + "_" + model.type;
            filter.hidden = false;
        }

        return filter;
    }

    /**
     * A condition with no filters, ordered by creation time with the newest first; toJsonObject
     * falls back to it for a null condition.
     */
    public static CrmFilterCondition defaultCondition() {
        CrmFilterCondition filterCondition = new CrmFilterCondition();
        filterCondition.orderDirection = "DESC";
        filterCondition.orderField = "createdAt";
        return filterCondition;
    }

    /**
     * Produces "items", "orderField" and "orderDirection", plus "scope" and "item" when they have
     * values. Filters with an empty value, hidden filters and the type-1 scene entry are left out.
     */
    public static JSONObject toJsonObject(CrmFilterCondition filterCondition) {
        if (filterCondition == null) {
            filterCondition = defaultCondition();
        }

        JSONObject requestBody = new JSONObject();
        try {
            JSONObject itemsObj = new JSONObject();
            if (ArrayUtils.isNotEmpty(filterCondition.filterList)) {
                for (Filter filter : filterCondition.filterList) {
                    if (!TextUtils.isEmpty(filter.value) && !filter.hidden && filter.type != 1) {
                        // Scope goes at the top level as an array of numbers rather than inside
                        // items. A value "12,34" becomes "scope":[12,34], while a status value
                        // "1,3" stays the string "1,3" under items.
                        if (TextUtils.equals(filter.key, "scope")) {
                            JSONArray scope = new JSONArray();
                            String[] scopes = filter.value.split(",");
                            for (String s : scopes) {
                                scope.put(StringUtils.toLong(s));
                            }
                            requestBody.put("scope", scope);
                        } else {
                            itemsObj.put(filter.key, filter.value);
                        }
                    }
                }
            }
            requestBody.put("items", itemsObj);
            requestBody.put("orderField", filterCondition.orderField);
            requestBody.put("orderDirection", filterCondition.orderDirection);

            if (!TextUtils.isEmpty(filterCondition.item)) {
                requestBody.put("item", filterCondition.item);
            }

        } catch (Exception e) {
            // JSON errors are only printed, and whatever was put before the failure is still
            // returned.
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * 使用模式
     */
    public static void applyScene(List<Filter> allFilters, CustomerSceneModel model) {
        // Clearing first means any filter the scene does not mention ends up reset instead of
        // keeping an earlier choice.
        clearAll(allFilters);
        if (ArrayUtils.isNotEmpty(allFilters) && model != null && model.condition != null) {
            for (Filter filter : allFilters) {
                // The scene entry only shows the scene's name and takes no value from the
                // condition.
                if (filter.type == 1) {
                    filter.desc = model.name;
                } else {
                    // For a missing key, org.json's optString returns an empty string, not null,
                    // so each non-scene filter is given a value here. Empty ones are later skipped
                    // by toJsonObject.
                    String value = model.condition.optString(filter.key);
                    if (value != null) {
                        filter.value = value;
                        if (filter.type == 3) {
                            filter.desc = value;
                        } else if (filter.type == 5) {
                            filter.selectedItems = selectDictItems(filter.allItems, value);
                            filter.desc = joinItemNames(filter.selectedItems);
                        } else if (filter.type == 4) {
                            filter.desc = formatDateRange(value);
                        } else if (filter.type == 2) {
                            filter.desc = formatContactIds(value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up each comma-separated id in the order given and drops ids with no matching item.
     * With items 1, 2 and 3, the value "3,9,1" yields item 3 then item 1. If two items share an
     * id, the later one is used.
     */
    private static ArrayList<DictItem> selectDictItems(List<DictItem> allItems, String value) {
        Map<String, DictItem> itemMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(allItems)) {
            for (DictItem item : allItems) {
                itemMap.put(String.valueOf(item.getId()), item);
            }
        }

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        if (value != null) {
            String[] ids = value.split(",");
            for (String id : ids) {
                if (itemMap.containsKey(id)) {
                    selectedItems.add(itemMap.get(id));
                }
            }
        }
        return selectedItems;
    }

    /**
     * Appends the Chinese enumeration comma after each name and then removes the last one, so [A,
     * B] gives "A、B". An empty list gives an empty string.
     */
    private static String joinItemNames(List<DictItem> selectedItems) {
        if (!ArrayUtils.isNotEmpty(selectedItems)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (DictItem item : selectedItems) {
            sb.append(item.getName());
            sb.append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Needs exactly two comma-separated timestamps, where 0 marks an open end. "0,500" reads as
     * before 500 and "500,0" as after 500. Both "0,0" and "500," (which splits into one part) give
     * an empty string.
     */
    private static String formatDateRange(String value) {
        String[] values = value != null ? value.split(",") : null;
        if (values != null && values.length == 2) {
            long start = StringUtils.toLong(values[0]);
            long end = StringUtils.toLong(values[1]);

            String startStr = DateUtils.formatDateTime(String.valueOf(start));
            String endStr = DateUtils.formatDateTime(String.valueOf(end));

            if (start == 0 && end == 0) {
                return "";
            } else if (start == 0) {
                return "早于" + endStr;
            } else if (end == 0) {
                return "晚于" + startStr;
            } else {
                return startStr + "至" + endStr;
            }
        } else {
            return "";
        }
    }

    //部门或人员
    private static String formatContactIds(String idsStr) {
        return Contact.buildIdsString(Contact.toIds(idsStr));
    }

    /**
     * Unlike showFilter, sets value and summary on every filter keyed "scope", not just the first,
     * using the same contact-id formatting as applyScene.
     */
    public static void setScope(List<Filter> allFilters, String scope) {
        if (ArrayUtils.isNotEmpty(allFilters)) {
            for (Filter filter : allFilters) {
                if (TextUtils.equals(filter.key, "scope")) {
                    filter.desc = formatContactIds(scope);
                    filter.value = scope;
                }
            }
        }
    }
}

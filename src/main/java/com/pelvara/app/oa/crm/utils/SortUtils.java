/*
 * Builds fixed sort-option lists for the customer, contact, contract and business screens, then
 * lets field rules adjust which options are shown. Each list is a new ArrayList on every call, so
 * callers may mutate it freely. applyFieldRules runs after one of the getters: it matches each
 * option's orderType against FieldRule.field and rewrites the option's visibility in place.
 */
package com.pelvara.app.oa.crm.utils;

import android.view.View;

import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortUtils {

    public static List<Sort> getCustomerSortOptions() {
        List<Sort> data = new ArrayList<>();
        data.add(new Sort("更新时间", "客户更新时间", "updatedAt", true, View.VISIBLE));
        data.add(new Sort("录入时间", "客户录入时间", "createdAt", true, View.VISIBLE));
        data.add(new Sort("跟进时间", "客户跟进时间", "followupAt", true, View.VISIBLE));
        // These three options start as GONE. They only appear if applyFieldRules finds a rule for
        // their orderType whose hidden value is not 1.
        data.add(new Sort("未成交掉保", "未成交掉保时间", "fallAtDeal", true, View.GONE));
        data.add(new Sort("未跟进掉保", "未跟进掉保时间", "fallAtComment", true, View.GONE));
        data.add(new Sort("成单指数", "成单指数排序", "customerScore", true, View.GONE));
        data.add(new Sort("客户名称", "客户名称排序", "name", false, View.VISIBLE));
        return data;
    }

    public static List<Sort> getContactSortOptions() {
        List<Sort> data = new ArrayList<>();
        data.add(new Sort("联系人姓名", "联系人姓名排序", "name", false, View.VISIBLE));
        data.add(new Sort("客户名称", "客户名称排序", "customerName", false, View.VISIBLE));
        data.add(new Sort("录入时间", "联系人录入时间", "createdAt", true, View.VISIBLE));
        data.add(new Sort("更新时间", "联系人更新时间", "updatedAt", true, View.VISIBLE));
        return data;
    }

    public static List<Sort> getContractSortOptions() {
        List<Sort> data = new ArrayList<>();
        data.add(new Sort("录入时间", "合同录入时间", "createdAt", true, View.VISIBLE));
        data.add(new Sort("签约日期", "合同签约时间", "signedDate", true, View.VISIBLE));
        data.add(new Sort("开始时间", "合同开始时间", "startDate", true, View.VISIBLE));
        data.add(new Sort("结束时间", "合同结束时间", "endDate", true, View.VISIBLE));
        data.add(new Sort("客户名称", "客户名称排序", "customerName", false, View.VISIBLE));
        return data;
    }

    public static List<Sort> getBusinessSortOptions() {
        List<Sort> data = new ArrayList<>();
        data.add(new Sort("录入时间", "商机录入时间", "createdAt", false, View.VISIBLE));
        data.add(new Sort("跟进时间", "最后跟进时间", "followupAt", false, View.VISIBLE));
        data.add(new Sort("成交时间", "预计成交时间", "expectedTime", false, View.VISIBLE));
        data.add(new Sort("客户名称", "客户名称排序", "customerName", true, View.VISIBLE));
        return data;
    }

    /**
     * Indexes rules by field. If two rules share a field, the later one wins. Options with no
     * matching rule keep their current visibility. hidden == 1 gives GONE and any other value
     * gives VISIBLE, so a rule can reveal an option that starts hidden. The Sort objects are
     * changed in place and nothing is returned.
     */
    public static void applyFieldRules(List<Sort> data, List<FieldRule> rules) {
        Map<String, FieldRule> rulesMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(rules)) {
            for (FieldRule rule : rules) {
                rulesMap.put(rule.field, rule);
            }
        }
        if (ArrayUtils.isNotEmpty(data)) {
            for (Sort sort : data) {
                if (rulesMap.containsKey(sort.orderType)) {
                    FieldRule rule = rulesMap.get(sort.orderType);
                    sort.visibility = (rule.hidden == 1) ? View.GONE : View.VISIBLE;
                }
            }
        }
    }
}

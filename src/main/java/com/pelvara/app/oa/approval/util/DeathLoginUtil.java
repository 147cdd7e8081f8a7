/*
 * Validation checks for two special approval forms; each returns false to stop the approval from
 * being sent. checkMainSumTerms compares calculated totals within keyed parts. checkReceiveStock
 * checks a requested quantity against the return rule and the stock, and shows a toast on failure.
 */
package com.pelvara.app.oa.approval.util;

import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.lib.sdk.utils.App;

import java.util.List;
import java.util.Map;

/**
 * 审批表单特殊需求处理工具类
 */

public class DeathLoginUtil {

    /**
     * 校验"01"部分上下两个条目的主计算数是否相等，不相等时不能发起审批
     *
     * @return boolean
     */
    public static boolean checkMainSumTerms(Map<String, List<ChildFormExpandableElement>> part) {

        // Only the "01" entry is checked, and only when it holds exactly two elements. Any other
        // key or size passes.
        for (Map.Entry<String, List<ChildFormExpandableElement>> entry : part.entrySet()) {
            switch (entry.getKey()) {
                case "01":
                    List<ChildFormExpandableElement> elements = entry.getValue();
                    if (elements.size() == 2) {
                        // Equality is judged by compareTo returning 0 on the two mainSumTerm
                        // results.
                        if (elements.get(0).getCalculateResult("mainSumTerm")
                                .compareTo(elements.get(1).getCalculateResult("mainSumTerm")) != 0) {
                            return false;
                        }
                    }
                    break;
            }
        }
        return true;
    }


    /**
     * 校验领用数量：需归还的物品领用数量只能为1，否则领用数量不能超过库存
     */

    public static boolean checkReceiveStock(Map<String, Object> formData) {

        // Quantities arrive as strings and are parsed as ints, and needReturn is read from the
        // first batch row. For example, needReturn with quantity 2 fails. Without needReturn,
        // quantity 5 against stock 3 fails, while 3 against 3 passes.
        String receiveNumStr = (String) formData.get("wbgAsset_receiveNum");
        String stockStr = (String) formData.get("wbgAsset_stock");
        List<Map<String, Object>> batch = (List<Map<String, Object>>) formData.get("wbgAsset_batch");
        boolean needReturn = (boolean) batch.get(0).get("needReturn");
        if (needReturn) {
            //固定编码的物品，领用数量只能为1
            int receiveNum = Integer.parseInt(receiveNumStr);
            if (receiveNum != 1) {
                App.showLongToast("出库物品选择了编码领用数量只能是1");
                return false;
            }
            return true;
        } else {
            int receiveNum = Integer.parseInt(receiveNumStr);
            int stockStrNum = Integer.parseInt(stockStr);
            if (receiveNum > stockStrNum) {
                App.showLongToast("领用数量超过了库存数量");
                return false;
            }
            return true;
        }
    }
}

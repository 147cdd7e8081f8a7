/*
 * Maps an approval type key to its display title, and falls back to a generic title for any other
 * key, including null.
 */
package com.pelvara.app.oa.approval.util;

public class Type2NameUtil {

    public static String getApprovalTypeName(String type) {
        if ("reimburse".equals(type)) {
            return "报销单";
        } else if ("vacate".equals(type)) {
            return "请假单";
        }
        return "审批单";
    }
}

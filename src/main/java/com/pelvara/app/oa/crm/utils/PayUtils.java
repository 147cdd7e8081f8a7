/*
 * Converts payment-method labels to integer codes and back, and builds dictionary items for a
 * picker. getPayTypes reads the pay_type string-array resource and passes it to buildPayTypeItems,
 * which runs each label through parsePayType. Only labels that parsePayType knows are kept, so the
 * resource strings must match its case labels exactly. getPayTypeName is the exact inverse of
 * parsePayType over codes 0–9.
 */
package com.pelvara.app.oa.crm.utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {
    /**
     * The match is exact and case-sensitive, and any other label returns -1. A null type throws
     * NullPointerException, because a switch on a String calls hashCode.
     */
    public static int parsePayType(String type) {
        switch (type) {
            case "现金":
                return 1;
            case "银行转账":
                return 0;
            case "汇款":
                return 2;
            case "本票":
                return 5;
            case "支票":
                return 4;
            case "pos机":
                return 9;
            case "电汇":
                return 3;
            case "微信":
                return 8;
            case "支付宝":
                return 7;
            case "其他":
                return 6;
            default:
                break;
        }
        return -1;
    }

    public static ArrayList<DictItem> buildPayTypeItems(String[] payTypes) {
        ArrayList<DictItem> payTypeItems = new ArrayList<>();
        for (String type : payTypes) {
            int value = parsePayType(type);
            // The -1 sentinel drops unrecognized labels without an error. The surviving items keep
            // the input order.
            if (value != -1) {
                DictItem dictItem = new DictItem(type, value);
                payTypeItems.add(dictItem);
            }
        }
        return payTypeItems;
    }

    public static List<DictItem> getPayTypes() {
        String[] array = App.application.getResources().getStringArray(R.array.pay_type);
        List<DictItem> topicSourceList = buildPayTypeItems(array);
        return topicSourceList;
    }

    public static String getPayTypeName(int type) {
        if (type == 0) {
            return "银行转账";
        }
        if (type == 1) {
            return "现金";
        }
        if (type == 2) {
            return "汇款";
        }
        if (type == 3) {
            return "电汇";
        }
        if (type == 4) {
            return "支票";
        }
        if (type == 5) {
            return "本票";
        }
        if (type == 6) {
            return "其他";
        }
        if (type == 7) {
            return "支付宝";
        }
        if (type == 8) {
            return "微信";
        }
        if (type == 9) {
            return "pos机";
        }
        // Codes outside 0–9 return an empty string rather than null.
        return "";
    }
}

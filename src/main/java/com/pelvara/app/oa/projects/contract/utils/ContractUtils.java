/*
 * Stateless helpers for the contract screens: number and percent formatting, date text, bit-flag
 * tests, and colors, strings and icons picked from small integer codes. Most label methods first
 * check contractType, where 3 (or 8 for the status label) selects a different string set, then
 * check type, where 2 picks one string and any other value picks the other. Nothing is cached;
 * each call reads from the Resources or Activity passed in.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.DecimalFormat;

public class ContractUtils {
    /**
     * Plain concatenation with no checks, so a null input gives "null%".
     */
    public static String appendPercent(String numberStr) {
        return numberStr + "%";
    }

    /**
     * Drops everything from the first % on, then prints the number with two decimals: "12.5%"
     * gives "12.50". Null or empty input gives "0.00". So does any exception in the block,
     * including an input of just "%", which splits into an empty array.
     */
    public static String formatPercent(String numberStr) {
        if (TextUtils.isEmpty(numberStr)) {
            return "0.00";
        }
        try {
            String pure;
            if (numberStr.contains("%")) {
                pure = numberStr.split("%")[0];
            } else {
                pure = numberStr;
            }
            // Uses DecimalFormat's default HALF_EVEN rounding and the default locale's decimal
            // separator, so 0.125 prints as "0.12".
            DecimalFormat format = new DecimalFormat("0.00");
            double value = StringUtils.toDouble(pure);
            return format.format(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }

    /**
     * Same two-decimal pattern with no grouping separator, so 1234.5 gives "1234.50".
     */
    public static String formatAmount(double amount) {
        if (amount == 0) {
            return "0.00";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(amount);
    }

    /**
     * type 2 picks color_ff6324 and every other type picks project_green; the state-list and
     * secondary-color methods below use the same split between 2 and everything else.
     */
    public static int getThemeColor(Resources resources, int type) {
        if (type == 2) {
            return resources.getColor(R.color.color_ff6324);
        } else {
            return resources.getColor(R.color.project_green);
        }
    }

    public static ColorStateList getThemeColorStateList(Resources resources, int type) {
        if (type == 2) {
            return resources.getColorStateList(R.color.color_ff6324);
        } else {
            return resources.getColorStateList(R.color.project_green);
        }
    }


    public static int getSecondaryColor(Resources resources, int type) {
        if (type == 2) {
            return resources.getColor(R.color.color_e18b4f);
        } else {
            return resources.getColor(R.color.color_2cb694);
        }
    }

    /**
     * For contractType 3 the label names the amount in or out; otherwise it names the debited or
     * invoiced figure, and type 2 picks the first of each pair.
     */
    public static String getAmountLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 3) {
            str = activity.getString(type == 2 ?
                    R.string.contract_amount_in : R.string.contract_amount_out);
        } else {
            str = activity.getString(type == 2 ?
                    R.string.contract_debited : R.string.contract_invoiced);
        }
        return str;
    }

    /**
     * For contractType 3 type is ignored and contract_terms11 is always returned.
     */
    public static String getInvoiceLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 3) {
            str = activity.getString(R.string.contract_terms11);
        } else {
            str = activity.getString(type == 2 ?
                    R.string.contract_invoice_dk : R.string.contract_invoice_ds);
        }
        return str;
    }

    /**
     * Only contractType 3 depends on type; every other contract type shares the invoiced-type
     * label.
     */
    public static String getWayLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 3) {
            str = activity.getString(type == 2 ?
                    R.string.contract_way_in : R.string.contract_way_out);
        } else {
            str = activity.getString(R.string.contract_invoiced_type);
        }
        return str;
    }

    /**
     * Uses the same contractType 3 strings as getTimeLabel; only the other branch differs, giving
     * a date label where getTimeLabel gives a time label.
     */
    public static String getDateLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 3) {
            str = activity.getString(type == 2 ?
                    R.string.contract_receive_date : R.string.contract_payment_date);
        } else {
            str = activity.getString(type == 2 ?
                    R.string.contract_invoice_date : R.string.contract_debit_date);
        }
        return str;
    }

    /**
     * For contractType 3 this returns the same strings as getAmountLabel.
     */
    public static String getAmountHint(Activity activity, int type, int contractType) {
        String hint;
        if (contractType == 3) {
            hint = activity.getString(type == 2 ?
                    R.string.contract_amount_in : R.string.contract_amount_out);
        } else {
            hint = activity.getString(type == 2 ?
                    R.string.contract_invoice_amount : R.string.contract_debit_amount);
        }
        return hint;
    }

    public static String getTimeLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 3) {
            str = activity.getString(type == 2 ?
                    R.string.contract_receive_date : R.string.contract_payment_date);
        } else {
            str = activity.getString(type == 2 ?
                    R.string.contract_invoice_time : R.string.contract_debit_time);
        }
        return str;
    }

    /**
     * Unlike the other label methods, this one checks contractType 8, which gets one generic
     * status label whatever the type.
     */
    public static String getStatusLabel(Activity activity, int type, int contractType) {
        String str;
        if (contractType == 8) {
            str = activity.getString(R.string.contract_status);
        } else {
            str = activity.getString(type == 2 ?
                    R.string.contract_amount_status : R.string.contract_payment_status);
        }
        return str;
    }

    /**
     * These single-argument variants depend only on type: 2 gives the receive or in wording,
     * anything else the payment or out wording.
     */
    public static String getPlanTitle(Activity context, int type) {
        return context.getString(type == 2 ?
                R.string.contract_receive_plan_title : R.string.contract_payment_plan_title);
    }

    public static String getAmountName(Activity context, int type) {
        return context.getString(type == 2 ?
                R.string.contract_amount_in : R.string.contract_amount_out);
    }

    public static String getWayName(Activity context, int type) {
        return context.getString(type == 2 ?
                R.string.contract_way_in : R.string.contract_way_out);
    }

    public static String getGatheringName(Activity context, int type) {
        return context.getString(type == 2 ?
                R.string.contract_gathering_str : R.string.contract_payment_str);
    }

    public static String getTimeName(Activity context, int type) {
        return context.getString(type == 2 ?
                R.string.contract_receive_time : R.string.contract_payment_time);
    }

    /**
     * Here the value compared with 2 is contractType, not type.
     */
    public static String getRecordTitle(Resources resources, int contractType) {
        return resources.getString(contractType == 2 ?
                R.string.contract_receive_record : R.string.contract_payment_record);
    }

    /**
     * Passes type as the format argument of contract_toast.
     */
    public static String getToastText(Resources resources, String type) {
        return resources.getString(R.string.contract_toast,type);
    }

    /**
     * 0 counts as no date and gives an empty string rather than the epoch.
     */
    public static String formatDate(long millis) {
        if(millis == 0){
           return "";
        }
        return DateUtils.formatChineseDate(millis);
    }

    /**
     * Shows planValue as a whole percentage of amountValue, cut off toward zero: amount "200" and
     * plan "150" give (int) 75.0, shown as "75%". A zero amount skips the division and shows "0%".
     * The color does not depend on the rate: color_FF5757 when isAfterMonth(now, payTime) holds,
     * project_green otherwise.
     */
    public static void setRateText(Resources resources,TextView textView, String amountValue, String planValue, long payTime) {
        int rate = 0;
        if (StringUtils.toDouble(amountValue) != 0) {
            rate = (int) (StringUtils.toDouble(planValue) / StringUtils.toDouble(amountValue) * 100);
        }
        boolean overdue = ContractUtils.isAfterMonth(System.currentTimeMillis(), payTime);
        if(overdue) {
            textView.setTextColor(resources.getColor(R.color.color_FF5757));
        } else {
            textView.setTextColor(resources.getColor(R.color.project_green));
        }
        textView.setText(rate+"%");
    }

    /**
     * Cuts both timestamps down with DateUtils.getStartOfDay and is true only when now's value is
     * strictly greater, so a then earlier in the same day gives false.
     */
    public static boolean isAfterMonth(long now, long then) {
        return DateUtils.getStartOfDay(now) > DateUtils.getStartOfDay(then);
    }

    /**
     * Each flag test checks one bit position of cc: bit 5 is mask 32, bit 2 is 4, bit 3 is 8, so
     * cc 36 has bits 2 and 5 set. The Copy variants test the same bits as the methods they copy.
     */
    public static boolean hasFlagFive(int cc) {
        return hasBit(cc, 5);
    }

    public static boolean hasFlagTwo(int cc) {
        return hasBit(cc, 2);
    }

    public static boolean hasFlagThree(int cc) {
        return hasBit(cc, 3);
    }

    public static boolean hasFlagTwoCopy(int cc) {
        return hasBit(cc, 2);
    }

    public static boolean hasFlagThreeCopy(int cc) {
        return hasBit(cc, 3);
    }


    /**
     * Example: val 12, bit 3 gives 12 & 8 = 8, which is nonzero, so true. Java uses only the low
     * five bits of an int shift count.
     */
    private static boolean hasBit(int val, int bit) {
        return ((val & (0x01 << bit)) != 0);
    }



    /**
     * Maps a status code to fixed display text; 1, 8 and any code not listed, such as 0 or 7, get
     * 未提交 (not submitted).
     */
    public static String getStatusText(int status) {
        String statusStr = "未提交";
        switch (status) {
            case 1:
            case 8:
                statusStr = "未提交";
                break;
            case 2:
                statusStr = "审批中";
                break;
            case 3:
                statusStr = "已通过";
                break;
            case 4:
                statusStr = "已完成";
                break;
            case 5:
                statusStr = "被驳回";
                break;
            case 6:
                statusStr = "已作废";
                break;
        }
        return statusStr;
    }

    /**
     * Returns a color resource id, not a resolved color. Only 5, 2 and 3 have their own entry;
     * every other code, including 4 and 6, stays color_999999.
     */
    public static int getStatusColor(int status) {
        int color = R.color.color_999999;
        switch (status) {
            case 5:
                color = R.color.color_FF5757;
                break;
            case 2:
                color = R.color.official_blue;
                break;
            case 3:
                color = R.color.project_green;
                break;
        }

        return color;
    }

    /**
     * 3 and 4 share the pass icon; any code not listed, including 5, falls back to the draft icon.
     */
    public static int getStatusIcon(int status) {
        int drawableId = R.drawable.contract_status_draft_icon;
        switch (status) {
            case 2:
                drawableId = R.drawable.contract_status_approvaling_icon;
                break;
            case 3:
            case 4:
                drawableId = R.drawable.contract_approval_pass;

                break;
            case 6:
                drawableId = R.drawable.contract_approval_abolish;
                break;
        }
        return drawableId;
    }

    /**
     * Types 1, 2, 5 and 8 give kind 1; every other value, including 0 and negatives, gives kind 2.
     */
    public static int getContractKind(int type) {
        int kind = 1;
        if(type == 1 ||type == 5
                || type == 8 || type == 2){
            kind = 1;
        } else {
            kind = 2;
        }
        return kind;
    }
}

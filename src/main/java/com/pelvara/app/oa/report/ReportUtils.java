package com.pelvara.app.oa.report;

import android.content.Context;

import com.pelvara.app.oa.R;

/**
 * Names of the report types: 1 日报, 2 周报, 3 月报, anything else 汇报.
 */
public class ReportUtils {

    public static String getReportTypeName(Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.day_report);
            case 2:
                return context.getString(R.string.week_report);
            case 3:
                return context.getString(R.string.month_report);
            default:
                return "汇报";
        }
    }

    /** The type's name as a reminder names what is due, e.g. "今天的" + 日报. */
    public static String getTypeName(Context context, int type) {
        return getReportTypeName(context, type);
    }
}

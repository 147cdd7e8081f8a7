/*
 * Formats a time range from two millisecond timestamps through ODDateUtils. Each end is written as
 * the Chinese date directly followed by HH:mm, and the two ends are joined by "-", giving the
 * shape "yyyy年MM月dd日HH:mm-yyyy年MM月dd日HH:mm".
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.text.TextUtils;

import java.util.Date;

public class StringUtil {

    public static String formatTimeRange(long startTime, long endTime) {
        Date start_t = ODDateUtils.dateFromMillis(startTime);
        Date end_t = ODDateUtils.dateFromMillis(endTime);

        StringBuilder sb = new StringBuilder();
        String startDay = ODDateUtils.formatDate(start_t, ODDateUtils.FORMAT_CHINESE_DATE);
        String startH = ODDateUtils.formatDate(start_t, ODDateUtils.FORMAT_TIME);

        String endDay = ODDateUtils.formatDate(end_t, ODDateUtils.FORMAT_CHINESE_DATE);
        String endH = ODDateUtils.formatDate(end_t, ODDateUtils.FORMAT_TIME);

        // A null format result is replaced by an empty string, so the dash is always present. The
        // full date is repeated even when both ends fall on the same day.
        sb.append(TextUtils.isEmpty(startDay) ? "" : startDay);
        sb.append(TextUtils.isEmpty(startH) ? "" : startH);

        sb.append("-");

        sb.append(TextUtils.isEmpty(endDay) ? "" : endDay);
        sb.append(TextUtils.isEmpty(endH) ? "" : endH);

        return sb.toString();
    }
}

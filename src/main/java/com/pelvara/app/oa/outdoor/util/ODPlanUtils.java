/*
 * Formats outdoor plan times as display text and builds JSON request bodies for plan lists.
 * describeTimeRange and splitDateRange compare a plan's start and end against day boundaries and
 * pass the pieces to ODDateUtils for formatting. buildPlanRequest fills a PlanListRequestModel,
 * defaults the creator ids to the signed-in account, and serializes it with Convert. buildDayKey
 * and toYmdArray turn calendar parts into string keys and integer arrays.
 */
package com.pelvara.app.oa.outdoor.util;

import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ODPlanUtils {

    /**
     * Describes the range relative to the day containing currentTime: a time range, an end time,
     * all day, or a start time. When no case matches, the result is "".
     */
    public static String describeTimeRange(long currentTime, long startTime, long endtime) {
        long startHit = ODDateUtils.getDayStartMillis(currentTime);
        long endHit = ODDateUtils.getDayEndMillis(currentTime);
        String content = "";
        // Branches are tested in order and together cover every start/end pairing. A start at or
        // after day start with an end by day end gives a time span. An earlier start with an end
        // by day end gives the end time plus 结束. A start exactly at day start with an end after
        // the day reaches 全天, because that test uses <=. A later start with an end after the day
        // gives the start time plus 开始.
        if (startTime >= startHit && endtime <= endHit) {
            content = formatDateRange(startTime, endtime);
        } else if (startTime < startHit && endtime <= endHit) {
            content = ODDateUtils.formatMillis(endtime, ODDateUtils.FORMAT_TIME) + " 结束";
        } else if (startTime <= startHit && endtime > endHit) {
            content = "全天";
        } else if (startTime > startHit && endtime > endHit) {
            content = ODDateUtils.formatMillis(startTime, ODDateUtils.FORMAT_TIME) + " 开始";
        }
        return content;
    }

    public static String[] splitDateRange(long startTime, long endtime) {
        String dateRangeString[] = new String[2];
        // Finds the last millisecond of the start time's day in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        String leftString = formatDateWithWeek(startTime);
        // An end before that moment yields a single string (date, weekday, start time, then end
        // time) and leaves element 1 null. An end at or after it yields the start and the end each
        // formatted with date and weekday.
        if (endtime < cal.getTimeInMillis()) {
            dateRangeString[0] = leftString + "-" + ODDateUtils.formatMillis(endtime, ODDateUtils.FORMAT_TIME);
        } else {
            String rightString = formatDateWithWeek(endtime);
            dateRangeString[0] = leftString;
            dateRangeString[1] = rightString;
        }

        return dateRangeString;
    }

    public static String formatDateRange(long startTime, long endtime) {
        return ODDateUtils.formatMillis(startTime, ODDateUtils.FORMAT_TIME)
                + "-"
                + ODDateUtils.formatMillis(endtime, ODDateUtils.FORMAT_TIME);
    }

    public static String formatDateWithWeek(long eventStartTime) {
        return ODDateUtils.formatMillis(eventStartTime, ODDateUtils.FORMAT_DATE)
                + " "
                + ODDateUtils.weekdayName(eventStartTime)
                + " "
                + ODDateUtils.formatMillis(eventStartTime, ODDateUtils.FORMAT_TIME);
    }

    /**
     * The month is used as given. With toYmdArray it is zero-based, so January appears as 0 in the
     * key.
     */
    public static String buildDayKey(int year, int month, int dayOfMonth) {
        return year + "_" + month + "_" + dayOfMonth;
    }

    public static String buildCurrentUserPlanQuery(long startTime, long endTime) {
        List<Long> ids = new ArrayList<>();
        ids.add(StringUtils.toLong(Account.getInstance().getUserId()));
        // Both query helpers pass 2 as the request type.
        return buildPlanRequest(ids, startTime, endTime, 2);
    }

    public static String buildPlanQuery(List<Long> ids, long startTime, long endTime) {
        return buildPlanRequest(ids, startTime, endTime, 2);
    }

    public static String buildPlanRequest(List<Long> ids, long startTime, long endTime, int status) {
        PlanListRequestModel model = new PlanListRequestModel();
        // A null or empty id list falls back to the signed-in user, so the request always names at
        // least one creator.
        if (CollectionUtils.isNullOrEmptyList(ids)) {
            List<Long> newIds = new ArrayList<>();
            newIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            model.createdByIds = newIds;
        } else {
            model.createdByIds = ids;
        }
        model.offset = 0;
        // Paging is fixed: everything from offset 0, with limit Integer.MAX_VALUE.
        model.limit = Integer.MAX_VALUE;
        model.startTime = startTime;
        model.endTime = endTime;
        model.type = status;
        return Convert.toJson(model);
    }

    public static int[] toYmdArray(Calendar currentCal) {
        // Calendar.MONTH is zero-based, so the middle element runs from 0 to 11.
        return new int[]{currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH)
                , currentCal.get(Calendar.DATE)};
    }
}

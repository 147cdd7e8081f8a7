/*
 * Holds small helpers for the work screens. One maps a request filter string to an integer code.
 * The other fills StringUtils' shared idToText map with localized reminder labels and looks up a
 * label by its reminder offset.
 */
package com.pelvara.app.oa.work.utils;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.LinkedHashMap;

public class WorkUtils {

    /**
     * 将请求类型转换为类型码
     */
    public static int toWorkTypeCode(String type) {
        if (type == null) {
            return 0;
        }
        // The match is exact and case-sensitive: "mesend" gives 1, "tome" gives 2 and "copytome"
        // gives 3. "all", null and any other string all give 0.
        switch (type) {
            case "all":
                return 0;
            case "mesend":
                return 1;
            case "tome":
                return 2;
            case "copytome":
                return 3;
        }
        int code = 0;
        return code;
    }

    public static void initRemindLabels(Context context) {
        // The shared map is replaced on every call, which drops anything put there earlier; a
        // LinkedHashMap keeps the labels in insertion order.
        StringUtils.idToText = new LinkedHashMap<>();
        StringUtils.idToText.put(-1l, context.getResources().getString(R.string.schedule_remind_no));
        StringUtils.idToText.put(0l, context.getResources().getString(R.string.schedule_remind_ontime));
        // Keys are offsets in milliseconds: -300000 is 5 × 60 × 1000 and matches the five-minute
        // label. -1 and 0 map to the "no" and "on time" labels.
        StringUtils.idToText.put(-300000L, context.getResources().getString(R.string.schedule_remind_5mins));
        StringUtils.idToText.put(-900000L, context.getResources().getString(R.string.schedule_remind_15mins));
        StringUtils.idToText.put(-1800000L, context.getResources().getString(R.string.schedule_remind_30mins));
        StringUtils.idToText.put(-3600000L, context.getResources().getString(R.string.schedule_remind_1hours));
        StringUtils.idToText.put(-7200000L, context.getResources().getString(R.string.schedule_remind_2hours));
        StringUtils.idToText.put(-86400000L, context.getResources().getString(R.string.schedule_remind_1days));
        StringUtils.idToText.put(-172800000L, context.getResources().getString(R.string.schedule_remind_2days));
        StringUtils.idToText.put(-604800000L, context.getResources().getString(R.string.schedule_remind_1weeks));
    }


    public static String getRemindLabel(Context context, long remindTime) {
        // Labels are rebuilt from the current resources on every lookup. An offset that is not
        // listed, such as -600000, returns null.
        initRemindLabels(context);
        return StringUtils.idToText.get(remindTime);
    }


}

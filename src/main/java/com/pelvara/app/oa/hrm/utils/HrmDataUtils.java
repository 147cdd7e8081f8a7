/*
 * Static helpers for HR reminder and absence flows: they build parameter maps from model objects,
 * keep a reminder id in the App object store, and mark a reminder finished on the server.
 * buildAbsenceParams uses mergeWithToday to put the attendance day, at the current clock time,
 * into a one-item period list.
 */
package com.pelvara.app.oa.hrm.utils;

import android.content.Context;

import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HrmDataUtils {

    /**建立转正定级参数**/
    public static Map<String, Object> buildRemindParams(RemindItem item){
        // Values are copied as they are, so joinDate stays a raw long and a null name goes into
        // the map as a null value.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", item.remindUserName);
        params.put("department", item.remindUserDepartment);
        params.put("jobTitle", item.remindUserJobTitle);
        params.put("joinDate", item.remindUserJoinAt);
        return params;
    }

    public static Map<String, Object> buildAbsenceParams(AttendanceExceptionItem item){
        Map<String, Object> params = new HashMap<>();
        params.put("absenceDate", DateUtils.formatDate(item.attendanceDate));
        // A clockTime of 0 means no punch was recorded, so a fixed placeholder string replaces the
        // formatted time.
        if(item.clockTime == 0){
            params.put("checkInTime","无");
        }else {
            params.put("checkInTime", DateUtils.formatTime(String.valueOf(item.clockTime)));
        }
        params.put("absenceResult",item.exception);
        // dueCheckIn stays a raw long, unlike the formatted checkInTime.
        params.put("dueCheckIn",item.timePoint);

        // The same date string is formatted above and parsed to a long here, so attendanceDate
        // must hold epoch millis as text for both uses.
        long timestamp = mergeWithToday(StringUtils.toLong(item.attendanceDate));

        Map<String, Object> week = new HashMap<>();
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        // start and end are equal, which gives a single-instant period nested as period → items →
        // one map.
        map.put("start", String.valueOf(timestamp));
        map.put("end", String.valueOf(timestamp));

        items.add(map);
        week.put("items", items);
        params.put("period", week);

        return params;
    }

    /**
     * Keeps the year, month and day of timestamp and takes the time of day from now: a timestamp
     * at midnight of some day, merged while the clock reads 14:30:05, becomes that day at
     * 14:30:05.
     */
    private static long mergeWithToday(long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);

        // Setting the clock to now first and then overwriting the date fields is what carries the
        // current time of day over.
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.YEAR, y);
        c.set(Calendar.MONTH, m);
        c.set(Calendar.DAY_OF_MONTH, d);

        return c.getTimeInMillis();
    }


    /**
     * Both calls use the same key; takeObject runs first and its return value is ignored before
     * the new id is stashed.
     */
    public static void saveRemindId(long id){
        App.takeObject("_object_key_hrm_remind_id");
        App.stashObject("_object_key_hrm_remind_id", id);
    }

    /**
     * Posts the JSON body {"id": remindId} to hrm/remind/finish with no query parameters. On
     * success it posts a submit StatusEvent on the default EventBus and calls hybridBridge with
     * the same bizCode, title and url; on failure it toasts the server's error message. The String
     * parameters are final because the callbacks capture them.
     */
    public static void finishRemind(Context context, final String bizCode, final String title, final String url,
                                    long remindId){
        JSONObject result = new JSONObject();
        JsonHelp.putLong(result, "id", remindId);
        PelvaraRestClient.post(context, "hrm/remind/finish", null, result.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject jsonObject) {
                super.onObject(tag, jsonObject);
                EventBus.getDefault().post(StatusEvent.buildSubmitEvent(bizCode, title, true));
                StatusEvent.hybridBridge(bizCode, title, url);
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String errmsg, String tag) {
                App.showToast(errmsg);
            }
        });
    }
}

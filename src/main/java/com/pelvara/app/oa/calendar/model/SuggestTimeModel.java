/*
 * Parses a busy-time response and checks a proposed time range against it. parseResponse first
 * maps the JSON onto the public fields with Convert. It then rebuilds data by hand from
 * "busyQuarterMap" as day key to slot index to list of strings, parsing both keys from their text.
 * checkSuggest walks the days from startTime to endTime and tests each needed slot of the matching
 * day map through checkConflict. It reports a conflict, a missing day or a clear range as an int
 * code.
 */
package com.pelvara.app.oa.calendar.model;

import android.text.TextUtils;

import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestTimeModel implements Serializable {

    private static final long serialVersionUID = 8154761516415028624L;
    /**
     * The outer keys must be the day-start times that ScheduleUtil.startOfDay produces, because
     * checkSuggest looks days up that way. The inner keys are slot indices, and a non-empty list
     * marks that slot as taken.
     */
    public HashMap<Long, HashMap<Integer, List<String>>> data;

    public List<UserMeta> refUsersInfo;
    public List<String> refUsers;

    public static SuggestTimeModel parseResponse(JSONObject response) {
        if (response == null) return null;
        try {
            // Whatever Convert puts into data is overwritten below by the hand-built map.
            SuggestTimeModel suggestModel = Convert.fromJson(response.toString(),SuggestTimeModel.class);
            HashMap<Long, HashMap<Integer, List<String>>> requestData = new HashMap<>();

            // getJSONObject throws JSONException when the key is missing or is not an object; the
            // catch then makes the whole parse return null.
            JSONObject busyQuarterMap = response.getJSONObject("busyQuarterMap");
            if (busyQuarterMap != null) {
                Iterator<String> iterator = busyQuarterMap.keys();
                while (iterator.hasNext()) {
                    String dateKey = iterator.next();
                    // A day whose key is present is stored even with no slot entries, so
                    // checkSuggest finds an empty map there instead of a missing day.
                    HashMap<Integer, List<String>> daySlot = new HashMap<>();
                    if (dateKey != null && !TextUtils.isEmpty(dateKey)) {
                        if (busyQuarterMap.has(dateKey)) {
                            JSONObject dayMap = busyQuarterMap.getJSONObject(dateKey);
                            Iterator<String> indexIterator = dayMap.keys();
                            while (indexIterator.hasNext()) {
                                String startIndex = indexIterator.next();
                                if (startIndex != null && !TextUtils.isEmpty(startIndex)) {
                                    JSONArray idArray = null;
                                    if (dayMap.has(startIndex)) idArray = dayMap.getJSONArray(startIndex);
                                    if (idArray != null) {
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < idArray.length(); ++i) {
                                            list.add(idArray.getString(i) );
                                        }
                                        // A non-numeric slot or day key throws
                                        // NumberFormatException from valueOf; the JSONException
                                        // catch does not handle it, so it reaches the caller.
                                        daySlot.put(Integer.valueOf(startIndex), list);
                                    }
                                }
                            }
                        }
                        requestData.put(Long.valueOf(dateKey), daySlot);
                    }
                }
            }
            suggestModel.data = requestData;
            return suggestModel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 18 on a conflict, 20 when a day has no data, 19 otherwise.
     */
    public static int checkSuggest(SuggestTimeModel model, long startTime, long endTime) {
        // model.data must be non-null here. Both times are reduced to their day start so they can
        // serve as lookup keys.
        long start = ScheduleUtil.startOfDay(startTime);
        long end = ScheduleUtil.startOfDay(endTime);
        // When the range crosses midnight, the first day is checked from the start slot up to
        // startMap.size(), the middle days in full, and the last day from slot 0 up to the end
        // slot. Using size() as the bound requires the slot keys to run from 0 to size()-1 with
        // none missing.
        if (end > start) {//不同一天
            HashMap<Integer, List<String>> startMap = model.data.get(start);
            if (startMap == null) return 20;

            if (checkConflict(ScheduleUtil.getFiveMinuteSlot(startTime), startMap.size(),
                    startMap)) return 18;

            long currentDay;
            // Steps one day of milliseconds at a time. When end is a whole number of days after
            // start, the loop leaves currentDay equal to end, which the endMap lookup relies on.
            // For example, start D and end D+2 days checks D+1 and exits at D+2.
            for (currentDay = start + 24 * 60 * 60 * 1000; currentDay < end; currentDay += 24 * 60 * 60 * 1000) {
                HashMap<Integer, List<String>> currentMap = model.data.get(currentDay);
                if (currentMap == null) return 20;

                if (checkConflict(0, currentMap.size(), currentMap))
                    return 18;
            }
            HashMap<Integer, List<String>> endMap = model.data.get(currentDay);
            if (endMap == null) return 20;

            if (checkConflict(0, ScheduleUtil.getFiveMinuteSlot(endTime), endMap))
                return 18;
        } else {
            HashMap<Integer, List<String>> startMap = model.data.get(start);
            if (startMap == null) return 20;
            // On a single day, the slots from startTime's slot up to, but not including, endTime's
            // slot are checked. If these come out as 108 and 114, slots 108 to 113 are tested.
            if (checkConflict(ScheduleUtil.getFiveMinuteSlot(startTime),
                    ScheduleUtil.getFiveMinuteSlot(endTime), startMap)) {
                return 18;
            }
        }

        return 19;
    }

    /**
     * Scans the half-open range [start, end), so start >= end returns false at once. Every index
     * in the range must be a key in map; a missing one makes get return null, and size() then
     * throws NullPointerException.
     */
    private static boolean checkConflict(int start, int end, HashMap<Integer, List<String>> map) {
        for (int currentSlot = start; currentSlot < end; ++currentSlot) {
            List<String> currentList = map.get(currentSlot);
            // Any non-empty list counts as a conflict, and the first one found ends the scan.
            if (currentList.size() > 0) {
                return true;
            }
        }
        return false;
    }
}

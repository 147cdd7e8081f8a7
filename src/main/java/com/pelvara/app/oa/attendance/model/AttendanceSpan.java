/*
 * Describes one day's attendance arrangement: a status code, which of wifi and GPS apply, the
 * allowed wifi networks and places, and the punch time slots. The constants name the code and
 * wifi_or_gps values, and each is-method compares its field against one of them. getTimeInfo picks
 * the time slots, preferring time_info and falling back to time_info_dict.
 */
package com.pelvara.app.oa.attendance.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class AttendanceSpan implements Serializable {

    /**
     * 1010：休息
     * 1032: 节日安排
     */
    public final static String CODE_NONE = "1010";
    public final static String CODE_DAY_OFF = "1032";


    /**
     * 1：wifi和gps同时存在
     * 2：只有wifi
     * 3：只有gps
     * 4：没有gps定位功能
     * 5：无gps无wifi
     */
    public final static String WIFI_TYPE_BOTH = "1";
    public final static String WIFI_TYPE_ONLY_WIFI = "2";
    public final static String WIFI_TYPE_ONLY_GPS = "3";
    public final static String WIFI_TYPE_NO_PHONE = "4";
    public final static String WIFI_TYPE_NO_GPS_NO_WIFI = "5";


    public long last_punch;
    public long timestamp;
    public String code;

    /**
     * 1 wifi gps都有
     * 2 只要wifi
     * 3 只要gps
     * 4 没有权限
     * 5 无gps无wifi
     */
    public String wifi_or_gps;

    /**
     * wifi 列表
     */
    public List<AttendanceWIFIModel> wifi_list;
    /**
     * gps列表
     */
    public List<AttendancePlaceModel> site_list;

    /**
     * 时分段
     */
    public List<AttendanceTimeInfo> time_info;

    public Map<String, List<AttendanceTimeInfo>> time_info_dict;

    public boolean isNoArrangement() {
        // TextUtils.equals tolerates null, so a missing code makes both code checks false.
        return TextUtils.equals(CODE_NONE, code);
    }

    public boolean isDayOff() {
        return TextUtils.equals(CODE_DAY_OFF, code);
    }

    public boolean isWIFI_GPS_BOTH() {
        return TextUtils.equals(WIFI_TYPE_BOTH, wifi_or_gps);
    }

    public boolean isONLY_WIFI() {
        return TextUtils.equals(WIFI_TYPE_ONLY_WIFI, wifi_or_gps);
    }

    public boolean isONLY_GPS() {
        return TextUtils.equals(WIFI_TYPE_ONLY_GPS, wifi_or_gps);
    }

    public boolean isNO_PHONE() {
        return TextUtils.equals(WIFI_TYPE_NO_PHONE, wifi_or_gps);
    }

    public boolean isNO_GPS_NO_WIFI() {
        return TextUtils.equals(WIFI_TYPE_NO_GPS_NO_WIFI, wifi_or_gps);
    }


    public List<AttendanceTimeInfo> getTimeInfo() {
        // A non-null time_info, even an empty list, is returned as is and wins over
        // time_info_dict.
        if (time_info != null) {
            return time_info;
        }
        if (time_info_dict != null) {
            // The current time in milliseconds is passed as a string, and DateUtils.formatDate
            // turns it into the lookup key.
            String key = DateUtils.formatDate(String.valueOf(System.currentTimeMillis()));
            // If the map has no entry for that key, time_info becomes null and the lookup repeats
            // on the next call.
            time_info = time_info_dict.get(key);
        } else {
            // Without a map, the result is an empty list, cached in time_info.
            time_info = new ArrayList<>();
        }
        return time_info;
    }
}

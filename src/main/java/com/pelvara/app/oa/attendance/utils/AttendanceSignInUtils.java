/*
 * Stateless helpers for the attendance sign-in screen. They turn a span's time windows into
 * display text and test a server time against them. They also match the connected Wi-Fi access
 * point against the configured list, find the first site whose allowed radius contains a position,
 * build a truncated MD5 sign key and name the device. The two view helpers show an EmptyView with
 * different top paddings.
 */
package com.pelvara.app.oa.attendance.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.MD5;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceSignInUtils {
    /**
     * Builds one line per time entry, joined by newlines with no newline after the last entry. An
     * elastic entry shows only its start window. Other entries show the start and stop windows
     * separated by a space, and each time is prefixed by ArrangementAdapter.getDayLabel's text.
     */
    public static String buildTimeText(AttendanceSpan attendanceSpan) {
        // HH:mm formats each long as milliseconds in the default time zone. For example, a start
        // at 09:00 and an end at 18:00 give label+"09:00-"+label+"18:00".
        SimpleDateFormat _formater = new SimpleDateFormat("HH:mm");
        StringBuilder builder = new StringBuilder();

        if (attendanceSpan != null && attendanceSpan.getTimeInfo() != null && attendanceSpan.getTimeInfo().size() > 0) {
            String timeStartBeginType;
            String timeStartEndType;
            String timeStopBeginType;
            String timeStopEndType;
            long startBegin;
            long startEnd;
            long stopBegin;
            long stopEnd;

            for (int i = 0; i < attendanceSpan.getTimeInfo().size(); i++) {
                AttendanceTimeInfo attendanceTimeInfo = attendanceSpan.getTimeInfo().get(i);
                // Entries with an empty or null interval_type are skipped. Indexes 0 and 2 label
                // the start window's two ends, and 5 and 7 label the stop window's.
                if (attendanceTimeInfo.interval_type != null && attendanceTimeInfo.interval_type.size() > 0) {
                    timeStartBeginType = attendanceTimeInfo.interval_type.get(0);
                    timeStopBeginType = attendanceTimeInfo.interval_type.get(5);
                    timeStartEndType = attendanceTimeInfo.interval_type.get(2);
                    timeStopEndType = attendanceTimeInfo.interval_type.get(7);
                    startBegin = attendanceTimeInfo.start_begin;
                    startEnd = attendanceTimeInfo.start_end;
                    stopBegin = attendanceTimeInfo.stop_begin;
                    stopEnd = attendanceTimeInfo.stop_end;

                    String finalTime;
                    if (attendanceTimeInfo.isElastic()) {
                        finalTime = String.format("%s-%s", ArrangementAdapter.getDayLabel(timeStartBeginType) + _formater.format(startBegin), ArrangementAdapter.getDayLabel(timeStartEndType) + _formater.format(startEnd));
                    } else {
                        finalTime = String.format("%s-%s %s-%s", ArrangementAdapter.getDayLabel(timeStartBeginType) + _formater.format(startBegin), ArrangementAdapter.getDayLabel(timeStartEndType) + _formater.format(startEnd), ArrangementAdapter.getDayLabel(timeStopBeginType) + _formater.format(stopBegin), ArrangementAdapter.getDayLabel(timeStopEndType) + _formater.format(stopEnd));
                    }

                    if (attendanceSpan.getTimeInfo().size() == 1 || i == attendanceSpan.getTimeInfo().size() - 1) {
                        builder.append(finalTime);
                    } else {
                        builder.append(finalTime).append("\n");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns whatever BSSID the current connection reports, and null when there is none.
     * findMatchingWifi relies on that null.
     */
    public static String getWifiBssid() {
        WifiManager wifiManager = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getBSSID();
    }

    public static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = null;
        // WifiInfo.getSSID wraps a UTF-8 name in double quotes, so every quote character is
        // stripped. An empty SSID yields null.
        if (!TextUtils.isEmpty(info.getSSID())) {
            ssid = info.getSSID().replaceAll("\"", "");
        }
        return ssid;
    }

    /**
     * Hashes a fixed prefix, the sign time and the key with MD5. It keeps the first 16 characters
     * of the digest and uppercases them. An empty digest gives an empty key.
     */
    public static String buildSignKey(String encodeKey, long signTime) {
        String result = MD5.encode("SIGN_SALT_PLACEHOLDER" + String.valueOf(signTime) + encodeKey);
        String key = TextUtils.isEmpty(result) ? "" : result.length() > 16 ? result.substring(0, 16) : "";

        return key.toUpperCase();
    }

    /**
     * Pads each colon-separated group to two characters and uppercases the whole string. For
     * example, "a:1b:c" becomes "0A:1B:0C", so the two spellings compare equal. Null or empty
     * input gives "".
     */
    public static String formatMacAddress(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        String[] strMacArr = mac.split(":");

        StringBuilder sbBuilder = new StringBuilder();
        for (int i = 0; i < strMacArr.length; i++) {
            if (strMacArr[i].length() < 2) {
                strMacArr[i] = "0" + strMacArr[i];
            }
            sbBuilder.append(strMacArr[i]);
            if (i < (strMacArr.length - 1)) {
                sbBuilder.append(':');
            }
        }
        return sbBuilder.toString().toUpperCase();
    }

    /**
     * Finds the configured wifi that matches the connected access point.
     *
     * @return result[0] mac address, result[1] wifi name, or null if none matches
     */
    public static String[] findMatchingWifi(AttendanceSpan span) {
        String[] result = new String[2];
        if (span == null || span.wifi_list.isEmpty()) {
            return null;
        }

        if (getWifiBssid() == null) {
            return null;
        }

        String macAddress;
        String name;
        for (int i = 0; i < span.wifi_list.size(); i++) {
            macAddress = span.wifi_list.get(i).mac_address;
            name = span.wifi_list.get(i).name;
            // Both sides are normalized before comparing. The first configured entry that matches
            // wins, and its unnormalized mac_address is returned as stored.
            if (formatMacAddress(getWifiBssid()).equals(formatMacAddress(macAddress))) {
                result[0] = macAddress;
                result[1] = name;
                return result;
            }
        }
        return null;
    }

    /**
     * True if the server time falls inside any entry's start window. Every value goes through
     * DateUtils.normalizeDate before the comparison. A null span or empty time list gives false.
     */
    public static boolean isInStartWindow(AttendanceSpan attendanceSpan, long serverTime) {
        if (attendanceSpan != null && attendanceSpan.getTimeInfo() != null && attendanceSpan.getTimeInfo().size() > 0) {
            for (int i = 0; i < attendanceSpan.getTimeInfo().size(); i++) {
                Date startBegin = DateUtils.normalizeDate(attendanceSpan.getTimeInfo().get(i).start_begin);
                Date startEnd = DateUtils.normalizeDate(attendanceSpan.getTimeInfo().get(i).start_end);
                Date date = DateUtils.normalizeDate(serverTime);

                if (isInRange(startBegin, startEnd, date)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as isInStartWindow, but tests the stop_begin to stop_end window of each entry.
     */
    public static boolean isInStopWindow(AttendanceSpan attendanceSpan, long serverTime) {
        if (attendanceSpan != null && attendanceSpan.getTimeInfo() != null && attendanceSpan.getTimeInfo().size() > 0) {
            for (int i = 0; i < attendanceSpan.getTimeInfo().size(); i++) {
                long stopBegin = attendanceSpan.getTimeInfo().get(i).stop_begin;
                long stopEnd = attendanceSpan.getTimeInfo().get(i).stop_end;

                Date stopBeginDate = DateUtils.normalizeDate(stopBegin);
                Date stopEndDate = DateUtils.normalizeDate(stopEnd);
                Date date = DateUtils.normalizeDate(serverTime);

                if (isInRange(stopBeginDate, stopEndDate, date)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When begin is earlier than end, both bounds are inclusive. Otherwise the range wraps: with
     * begin 22:00 and end 06:00, 23:00 is not before begin and so counts as inside, while 12:00 is
     * after end and before begin and so is outside. When begin equals end, no date is rejected.
     */
    private static boolean isInRange(Date compareBegin, Date compareEnd, Date date) {
        boolean result = true;
        if (compareBegin.before(compareEnd)) {
            if (date.before(compareBegin) || date.after(compareEnd)) {
                result = false;
            }
        } else {
            if (date.after(compareEnd) && date.before(compareBegin)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * find nearby site
     *
     * @return nearby site name
     */
    public static String findNearbySite(AttendanceSpan attendanceSpan, double lat, double lng) {
        if (attendanceSpan.site_list == null || attendanceSpan.site_list.size() <= 0) {
            return null;
        }

        // Returns the first site in list order whose allowed distance covers the position, not
        // necessarily the closest one.
        Double siteNearDistance = null;
        for (int i = 0; i < attendanceSpan.site_list.size(); i++) {
            siteNearDistance = MapUtils.getDistance(lat, lng, attendanceSpan.site_list.get(i).latitude, attendanceSpan.site_list.get(i).longitude);
            //如果目前的位置在打卡地址范围内
            if (siteNearDistance <= attendanceSpan.site_list.get(i).allow_distance) {
                return attendanceSpan.site_list.get(i).name;
            }
        }
        return null;
    }

    /**
     * Uses the Bluetooth adapter's name, and falls back to Build.MODEL when there is no adapter or
     * its name is empty.
     */
    public static String getDeviceName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothName;
        if (bluetoothAdapter == null) {
            bluetoothName = Build.MODEL;
        } else {
            bluetoothName = bluetoothAdapter.getName();
        }
        if (TextUtils.isEmpty(bluetoothName)) {
            bluetoothName = Build.MODEL;
        }
        return bluetoothName;
    }

    public static void showNetworkError(EmptyView emptyView) {
        if (emptyView != null) {
            // Only the top padding changes, to 40dp. The other sides keep their current values.
            emptyView.setPadding(emptyView.getPaddingLeft(), Utils.dpToPx(40), emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setMessage(R.string.add_kaoqin_wifi_meg5);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public static void showEmptyView(EmptyView emptyView, int resId, String message) {
        if (emptyView != null) {
            // Uses a larger top padding of 90dp than showNetworkError, with the caller's image and
            // message.
            emptyView.setPadding(emptyView.getPaddingLeft(), Utils.dpToPx(90), emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            emptyView.setImage(resId);
            emptyView.setMessage(message);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}

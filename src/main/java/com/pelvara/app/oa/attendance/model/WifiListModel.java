/*
 * Holds the attendance WiFi entries that are read from a wifi_list key.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class WifiListModel {
    public List<AttendanceWIFIModel> wifi_list;
}

/*
 * Holds one punch time as a string; AttendancePunchDoTypeAdapter maps it to the punch_time key.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class AttendancePunchDo {

    public String punch_time;
}

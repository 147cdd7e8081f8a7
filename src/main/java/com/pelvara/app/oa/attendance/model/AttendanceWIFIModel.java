/*
 * One wifi network allowed for punching, with id, name, company id and MAC address; AttendanceSpan
 * lists these in wifi_list.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class AttendanceWIFIModel implements Serializable {

    private static final long serialVersionUID = 1898686399533798569L;
    public String id;
    public String name;
    public String company_id;
    public String mac_address;
}

/*
 * Holds the attendance login response: token, role, if_cut flag, company id and timestamp,
 * matching the keys AttendanceLoginTypeAdapter reads and writes. toString renders the object as
 * JSON through Convert.
 */
package com.pelvara.app.oa.attendance.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class AttendanceLogin implements Serializable {

    private static final long serialVersionUID = -7185703475070035758L;

    /*
     * "access_token": "<ACCESS_TOKEN>",
     * "role": "manager",
     * "if_cut": "0",//如果 if_cut 为 0，则允许查岗。如果 if_cut为1 则不显示系统管理员等信息
     * "company_id": "<COMPANY_ID>",
     * "timestamp": 1525830085
     */
    public String access_token;
    public String role;
    public String if_cut;
    public String company_id;
    public long timestamp;


    public String getAccess_token() {
        return access_token;
    }

    public boolean ifShowInfo() {
        // True only when if_cut is exactly the string "0"; null or any other value gives false.
        return TextUtils.equals(if_cut, "0");
    }

    public String getCompany_id() {
        return company_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 是否是管理员
     *
     * @return boolean
     */
    public boolean isAdmin() {
        // Exact, case-sensitive match on "admin"; a null role gives false.
        return "admin".equals(role);
    }

    @Override
    public String toString() {
        return Convert.toJson(this);
    }
}

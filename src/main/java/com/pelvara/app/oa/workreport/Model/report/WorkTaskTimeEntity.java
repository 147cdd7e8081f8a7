/*
 * Holds one dated work entry of a task: a numeric date, content text, overtime and normal hours as
 * doubles, and a display title. The hour accessors take and return strings and convert to and from
 * the double fields. The title is built lazily from the date.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.io.Serializable;

public class WorkTaskTimeEntity implements Serializable{
    @Expose
    @SerializedName("reportWork_workDate")
    private long workDate;
    @Expose
    @SerializedName("reportWork_workContent")
    private String workContent;
    @Expose
    @SerializedName("reportWork_overtime")
    private double overTime;
    @Expose
    @SerializedName("reportWork_normal")
    private double normal;
    private String title;

    public WorkTaskTimeEntity() {
    }

    public String getTitle() {
        // A null or empty title is rebuilt from workDate with the year-month-day pattern and
        // cached. After setTitle(""), the next call rebuilds it.
        if (TextUtils.isEmpty(title)) {
            title = DateUtils.formatWithPattern(getWorkDate(),"yyyy年MM月dd日");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNormal() {
        // Uses Java's double-to-string conversion, so 8 gives "8.0" and 0.5 gives "0.5".
        return normal + "";
    }

    public double getNormalDou() {
        // Round-trips the double through its string form, which gives back the same value as
        // normal.
        return Double.parseDouble(normal + "");
    }

    /**
     * Empty counts as 0 (a field being cleared); null throws NullPointerException, and non-numeric text throws
     * NumberFormatException.
     */
    public void setNormal(String normal) {
        this.normal = normal.isEmpty() ? 0 : Double.parseDouble(normal);
    }

    public String getOverTime() {
        return overTime + "";
    }

    public double getOverTimeDou() {
        return Double.parseDouble(overTime + "");
    }

    public void setOverTime(String overTime) {
        // Same rule as setNormal: empty means 0, null throws NullPointerException, and non-numeric
        // text throws NumberFormatException.
        this.overTime = overTime.isEmpty() ? 0 : Double.parseDouble(overTime);
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public long getWorkDate() {
        return workDate;
    }

    public void setWorkDate(long workDate) {
        this.workDate = workDate;
    }
}

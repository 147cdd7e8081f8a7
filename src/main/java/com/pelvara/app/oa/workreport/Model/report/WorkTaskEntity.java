/*
 * Holds one task in a project: its id, name, normal and overtime totals, and its list of dated
 * WorkTaskTimeEntity entries. The totals are kept as strings. Their setters pass input through
 * StringUtils.formatPrice first, and the *Dou getters parse the stored text back to a double.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class WorkTaskEntity implements Serializable{
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    @SerializedName("reportWork_normalTotal")
    private String normalTotal;
    @Expose
    @SerializedName("reportWork_overtimeTotal")
    private String overTimeTotal;
    @Expose
    @SerializedName("reportWork_workTime")
    private List<WorkTaskTimeEntity> workTaskTimes;

    public WorkTaskEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNormalTotal() {
        return normalTotal;
    }

    public double getNormalTotalDou() {
        // Null or empty gives 0. Otherwise Double.parseDouble is used, so "1.5" gives 1.5 and text
        // such as "1,5" throws NumberFormatException.
        if (TextUtils.isEmpty(normalTotal)) {
            return 0;
        }
        return Double.parseDouble(normalTotal);
    }

    public void setNormalTotal(String normalTotal) {
        // Gson fills fields directly by reflection, so totals read from JSON skip formatPrice;
        // only calls to this setter pass through it.
        this.normalTotal = StringUtils.formatPrice(normalTotal);
    }

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public double getOverTimeTotalDou() {
        // Applies the same null-or-empty-to-zero rule and parseDouble conversion as
        // getNormalTotalDou.
        if (TextUtils.isEmpty(overTimeTotal)) {
            return 0;
        }
        return Double.parseDouble(overTimeTotal);
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = StringUtils.formatPrice(overTimeTotal);
    }

    public List<WorkTaskTimeEntity> getWorkTaskTimes() {
        return workTaskTimes;
    }

    public void setWorkTaskTimes(List<WorkTaskTimeEntity> workTaskTimes) {
        this.workTaskTimes = workTaskTimes;
    }
}

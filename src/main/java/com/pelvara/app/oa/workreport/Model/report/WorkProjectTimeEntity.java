/*
 * Holds one day's totals for a project: a work date and the overtime and normal totals, all kept
 * as strings under reportWork_ JSON keys. The two *Dou getters turn the totals into doubles for
 * arithmetic.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkProjectTimeEntity implements Serializable{

    @Expose
    @SerializedName("reportWork_workDate")
    private String workDate;
    @Expose
    @SerializedName("reportWork_overtimeTotal")
    private String overTimeTotal;
    @Expose
    @SerializedName("reportWork_normalTotal")
    private String normalTotal;

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public double getOverTimeTotalDou() {
        // Null or empty text gives 0. Other text goes through Double.valueOf, so "2.5" gives 2.5,
        // and non-numeric text such as "abc" throws NumberFormatException.
        if (TextUtils.isEmpty(overTimeTotal)) {
            return 0;
        }
        return Double.valueOf(overTimeTotal);
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = overTimeTotal;
    }

    public String getNormalTotal() {
        return normalTotal;
    }

    public double getNormalTotalDou() {
        // Applies the same empty-to-zero and parsing rule to the normal total.
        if (TextUtils.isEmpty(normalTotal)) {
            return 0;
        }
        return Double.valueOf(normalTotal);
    }

    public void setNormalTotal(String normalTotal) {
        this.normalTotal = normalTotal;
    }
}

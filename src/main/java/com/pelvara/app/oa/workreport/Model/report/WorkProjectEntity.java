/*
 * Holds one project of an entered work report: its id, name, overtime and normal totals as text,
 * its task list and its per-day time list. id, name and both lists carry @Expose, while the two
 * totals do not. A Gson built with excludeFieldsWithoutExposeAnnotation therefore skips the
 * totals.
 */
package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WorkProjectEntity implements Serializable{
    @Expose
    private String id;
    @Expose
    private String name;
    private String overTimeTotal;
    private String normalTotal;
    /**
     * The JSON key reportWork_task maps to the field WorkTask, whose accessors are getWorkTask and
     * setWorkTask.
     */
    @SerializedName("reportWork_task")
    @Expose
    private List<WorkTaskEntity> WorkTask;
    @SerializedName("reportWork_dayWorkTime")
    @Expose
    private List<WorkProjectTimeEntity> dayWorkTime;

    /**
     * Gson and callers start from this no-argument constructor, which leaves every field null.
     */
    public WorkProjectEntity() {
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

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = overTimeTotal;
    }

    public String getNormalTotal() {
        return normalTotal;
    }

    public void setNormalTotal(String normalTotal) {
        this.normalTotal = normalTotal;
    }

    public List<WorkTaskEntity> getWorkTask() {
        return WorkTask;
    }

    /**
     * The field WorkTask differs from the parameter workTask only in case, so it needs no this.
     * prefix.
     */
    public void setWorkTask(List<WorkTaskEntity> workTask) {
        WorkTask = workTask;
    }

    public List<WorkProjectTimeEntity> getDayWorkTime() {
        return dayWorkTime;
    }

    public void setDayWorkTime(List<WorkProjectTimeEntity> dayWorkTime) {
        this.dayWorkTime = dayWorkTime;
    }
}

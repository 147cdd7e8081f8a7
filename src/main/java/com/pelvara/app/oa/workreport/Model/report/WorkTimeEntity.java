/*
 * Top level of an entered work-time report: a time-type string and the list of WorkProjectEntity
 * projects, both exposed to Gson under reportWork_ keys.
 */
package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 录入工时
 */
public class WorkTimeEntity implements Serializable{

    @Expose
    @SerializedName("reportWork_timeType")
    private String workTimeType;

    @Expose
    @SerializedName("reportWork_project")
    private List<WorkProjectEntity> WorkProjects;

    public WorkTimeEntity() {
    }

    public String getWorkTimeType() {
        return workTimeType;
    }

    public void setWorkTimeType(String workTimeType) {
        this.workTimeType = workTimeType;
    }

    public List<WorkProjectEntity> getWorkProjects() {
        return WorkProjects;
    }

    public void setWorkProjects(List<WorkProjectEntity> workProjects) {
        // Assigns the capitalized field WorkProjects, which the lowercase parameter does not
        // shadow.
        WorkProjects = workProjects;
    }
}

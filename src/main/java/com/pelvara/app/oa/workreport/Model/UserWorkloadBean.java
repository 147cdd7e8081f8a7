/*
 * Holds one user's name, id and list of WorkloadBean entries, with getters and setters for those
 * three fields. userName is the only annotated column here, with id 5 and autoCount on.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;
import java.util.List;

public class UserWorkloadBean implements Serializable {
    @SmartColumn(id = 5, autoCount = true)
    public String userName;
    public String userId;

    /**
     * Unlike the same list in ProjectDetailBean, this one carries no SmartColumn annotation.
     */
    public List<WorkloadBean> workload;
    /**
     * Fourteen numbered WorkloadBean fields, 0 to 13, have no accessors or annotation and are
     * reached only as public fields.
     */
    public WorkloadBean workloadBean0;
    public WorkloadBean workloadBean1;
    public WorkloadBean workloadBean2;
    public WorkloadBean workloadBean3;
    public WorkloadBean workloadBean4;
    public WorkloadBean workloadBean5;
    public WorkloadBean workloadBean6;
    public WorkloadBean workloadBean7;
    public WorkloadBean workloadBean8;
    public WorkloadBean workloadBean9;
    public WorkloadBean workloadBean10;
    public WorkloadBean workloadBean11;
    public WorkloadBean workloadBean12;
    public WorkloadBean workloadBean13;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<WorkloadBean> getWorkload() {
        return workload;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * bean.
     */
    public void setWorkload(List<WorkloadBean> workload) {
        this.workload = workload;
    }
}

/*
 * Holds one project-and-task row of the work report: the project and task names and ids, predicted
 * and confirmed workload as text, a per-user workload list and a workload list. Only the two names
 * and the two lists carry SmartColumn annotations.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.ColumnType;
import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;
import java.util.List;

public class ProjectDetailBean implements Serializable {
    @SmartColumn(name = "项目名称", id = 1)
    public String projectName;
    @SmartColumn(name = "任务名称", id = 2)
    public String taskName;
    public String predictWorkload;
    public String confirmWorkload;
    /**
     * Both lists are marked ArrayChild, so the table annotations reach into the elements' own
     * annotated fields.
     */
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<UserWorkloadBean> userWorkload;
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<WorkloadBean> workload;
    public long projectId;
    public long taskId;
    /**
     * Fourteen single WorkloadBean fields, numbered 0 to 13, sit beside the workload list with no
     * annotation.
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
}

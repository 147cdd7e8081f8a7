/*
 * Extends the shared create model with task fields: start and due dates and workload as strings,
 * principal ids, a parent reference and an integer priority.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CreateTaskModel extends BasicCreateModel {
    public String dueDate;
    public String startDate;
    public List<Long> principalIds;
    public String predictWorkload;
    public ParentId parent;
    public int priority;
}

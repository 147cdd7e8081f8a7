/*
 * Holds one board of a project together with its task list, which the Page interface reaches
 * through getData and setData.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class TaskBoardModel implements Page<TaskDetail>, Serializable {

    public long id;
    public String title ;
    public int sequence;
    /**
     * 关联的项目ID
     */
    public long projectId ;
    public List<TaskDetail> tasks = new ArrayList<>();

    /**
     * Copies the scalar fields. When containTasks is true, the source's tasks are added to this
     * instance's own list, so the two boards share the TaskDetail objects but not the list itself.
     * A null source list is skipped.
     */
    public TaskBoardModel(TaskBoardModel item, boolean containTasks) {
        this.id = item.id;
        this.title = item.title;
        this.sequence = item.sequence;
        this.projectId = item.projectId;
        if (containTasks && item.getData() != null) {
            this.tasks.addAll(item.getData());
        }
    }

    public TaskBoardModel() {
    }

    @Override
    public List<TaskDetail> getData() {
        return tasks;
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list show up here, and
     * passing null makes getData return null.
     */
    @Override
    public void setData(List<TaskDetail> data) {
        this.tasks = data;
    }
}

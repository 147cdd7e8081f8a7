package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

/**
 * Posted when a task has been edited, carrying the edited task.
 */
public class OnTaskEditEvent {
    public int type;
    public TaskDetail taskDetail;

    public OnTaskEditEvent(int type, TaskDetail taskDetail) {
        this.type = type;
        this.taskDetail = taskDetail;
    }
}

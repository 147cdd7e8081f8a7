/*
 * Describes one task change: a type code and the ids of the project, parent and task. The static
 * factories fill in the type for the changed, created, deleted and status cases.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

/**
 * Posted when a task changes. type: 1 changed, 2 created, 3 deleted, 4 status changed,
 * 5 sub-task changed.
 */
public class OnTaskChangedEvent {
    /**
     * Values of the type field.
     */
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_CREATED = 2;
    public static final int TYPE_DELETED = 3;
    public static final int TYPE_STATUS = 4;
    public static final int TYPE_SUB_TASK = 5;

    public int type;
    public String projectId;
    public String parentId;
    public String taskId;
    /**
     * Neither the constructor nor the factories set this; it stays null unless it is assigned
     * after creation.
     */
    public TaskDetail taskDetail;

    public OnTaskChangedEvent(int type, String projectId, String parentId, String taskId) {
        this.type = type;
        this.projectId = projectId;
        this.parentId = parentId;
        this.taskId = taskId;
    }

    public static OnTaskChangedEvent taskChangedEvent(String projectId, String parentId, String taskId) {
        return new OnTaskChangedEvent(TYPE_CHANGED, projectId, parentId, taskId);
    }

    public static OnTaskChangedEvent taskCreatedEvent(String projectId, String parentId, String taskId) {
        return new OnTaskChangedEvent(TYPE_CREATED, projectId, parentId, taskId);
    }

    /**
     * A deletion carries only the project and parent ids; taskId is left null.
     */
    public static OnTaskChangedEvent taskDeletedEvent(String projectId, String parentId) {
        return new OnTaskChangedEvent(TYPE_DELETED, projectId, parentId, null);
    }

    public static OnTaskChangedEvent taskStatusEvent(String projectId, String parentId, String taskId) {
        return new OnTaskChangedEvent(TYPE_STATUS, projectId, parentId, taskId);
    }
}

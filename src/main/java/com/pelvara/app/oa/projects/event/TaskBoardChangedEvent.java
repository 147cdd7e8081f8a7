/*
 * Holds a project id and a task board id, both as strings, set once in the constructor.
 */
package com.pelvara.app.oa.projects.event;

public class TaskBoardChangedEvent {

    public String projectId;
    public String taskBoardId;

    public TaskBoardChangedEvent(String projectId, String taskBoardId) {
        this.projectId = projectId;
        this.taskBoardId = taskBoardId;
    }
}

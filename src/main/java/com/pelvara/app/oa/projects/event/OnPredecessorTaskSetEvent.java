/*
 * Carries a task id and, optionally, a RelatedTaskModel. The id-only constructor passes a null
 * task, so receivers must allow task to be null.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.RelatedTaskModel;

public class OnPredecessorTaskSetEvent {
    public long taskId;
    public RelatedTaskModel task;

    public OnPredecessorTaskSetEvent(long taskId) {
        this(taskId, null);
    }

    public OnPredecessorTaskSetEvent(long taskId, RelatedTaskModel t) {
        this.taskId = taskId;
        this.task = t;
    }
}

/*
 * Immutable holder pairing an IdName with a list of WorkTaskTimeEntity. Both are set once in the
 * constructor and read through getters, and the list reference is kept as passed in, so the caller
 * and this event share one list.
 */
package com.pelvara.app.oa.workreport.event;

import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;

import java.util.List;

public class OnTaskEvent {
    private IdName idName;
    private List<WorkTaskTimeEntity> taskTimes;

    public OnTaskEvent(IdName idName, List<WorkTaskTimeEntity> taskTimes) {
        this.idName = idName;
        this.taskTimes = taskTimes;
    }

    public IdName getIdName() {
        return idName;
    }

    public List<WorkTaskTimeEntity> getTaskTimes() {
        return taskTimes;
    }
}

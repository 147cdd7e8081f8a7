package com.pelvara.design.widget.calendar.model;

import java.io.Serializable;

/**
 * A project task as the calendar's task list shows it. dueDate holds epoch milliseconds as text,
 * or is empty when the task has no due date.
 */
public class TaskModel implements Serializable {

    public String id;
    public String title;
    /**
     * 2 is high, 1 is medium, anything else is normal.
     */
    public int priority;
    public int childTask;
    public int completedChildTask;
    public String dueDate;
    public int fileAmount;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskModel)) {
            return false;
        }
        TaskModel t = (TaskModel) o;
        return priority == t.priority && childTask == t.childTask && completedChildTask == t.completedChildTask
                && fileAmount == t.fileAmount && same(id, t.id) && same(title, t.title) && same(dueDate, t.dueDate);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = id == null ? 0 : id.hashCode();
        h = 31 * h + (title == null ? 0 : title.hashCode());
        h = 31 * h + priority;
        h = 31 * h + childTask;
        h = 31 * h + completedChildTask;
        h = 31 * h + (dueDate == null ? 0 : dueDate.hashCode());
        h = 31 * h + fileAmount;
        return h;
    }
}

package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A month of the project calendar: one entry per day of the month, each with its tasks.
 */
public class ProjectCalendarModel implements Serializable {
    public List<ProjectCalendarModelDay> days;

    /**
     * One day of the calendar and the tasks due on it.
     */
    public static class ProjectCalendarModelDay implements Serializable {
        public String date;
        public List<TaskDetail> tasks;
    }
}

package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * Task counts of a project: done and still to do.
 */
public class TaskStat implements Serializable {
    public int done;
    public int todo;
}

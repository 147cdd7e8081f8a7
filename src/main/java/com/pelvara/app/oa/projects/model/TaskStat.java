package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * Task counts of a project: done, still to do, and all of them.
 */
public class TaskStat implements Serializable {
    public int done;
    public int todo;
    public int total;
}

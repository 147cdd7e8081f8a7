/*
 * Holds an earliest and a latest date as long values, with no logic.
 */
package com.pelvara.app.oa.projects.model;

public class ProjectTimeModel {

    public long earliestDate;
    public long latestDate;
}

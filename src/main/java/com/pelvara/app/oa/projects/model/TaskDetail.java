/*
 * Holds one task's data as public fields for JSON mapping, including its parent and child tasks,
 * its board and project, and its principal lists both as IDs and as user info.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class TaskDetail extends BasicDetailModel {
    /**
     * The status field is a String, and these are the codes it is meant to hold; no codes between
     * 4 and 8 are defined here.
     */
    public static final String STATUS_IN_PROGRESS = "0";
    public static final String STATUS_OVERDUE = "1";
    public static final String STATUS_COMPLETE = "2";
    public static final String STATUS_CONFIRM_COMPLETE = "3";
    public static final String STATUS_REOPEN = "4";
    public static final String STATUS_FILE = "8";
    public int childTask;
    public int completedChildTask;
    public int fileAmount;
    public ArrayList<UserMeta> completedPrincipalIdsInfo;
    public Long[] completedPrincipalIds;
    public ArrayList<UserMeta> uncompletedPrincipalIdsInfo;
    public ArrayList<UserMeta> principalIdsInfo;
    public Long[] principalIds;
    public String predictWorkload;
    public String startDate;
    public String dueDate;
    public String status;
    /**
     * parent, children and taskBoard let one task reference other tasks, and TaskBoardModel in
     * turn holds a list of TaskDetail objects.
     */
    public TaskDetail parent;
    public List<TaskDetail> children;
    public int priority;
    public int userPermission;
    public List<RelatedTaskModel> taskRelations;
    public TaskBoardModel taskBoard;
    public ProjectModel project;
    public long projectId;
    public int taskRemindCount;
    public String receiptRequired;

    public int getUserPermission() {
        return userPermission;
    }
}

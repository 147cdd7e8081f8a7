/*
 * Holds one row of a task list as public fields, with int codes for the list type, sort order and
 * time range, and turns a row into an AssociateData that keeps only id, title and the two flags.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.associate.model.AssociateData;

import java.io.Serializable;

public class TaskListItem implements Serializable {

    /**
     * Fixed so that serialized rows stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 8491368948942216735L;
    /**
     * 任务列表条目，被控制
     */
    public boolean isFromControl;
    /**
     * 任务列表条目，可以删除
     */
    public boolean isCanDelete;

    /**
     * 1: 负责, 2: 创建
     */
    public static final int LIST_TYPE_PENDING_RESP = 1;
    public static final int LIST_TYPE_PENDING_CREATE = 2;
    public static final int LIST_TYPE_PENDING_SCOPE = 3;

    /**
     * List标识
     */
    public static final int LIST_SUB_TASK = -1;

    /**
     * 排序方式
     * 0：创建时间
     * 4：修改时间
     * 6：所属项目
     * 10：优先级
     * 126：预计完成时间
     */
    public static final int LIST_SORT_CREATE_TIME = 0;
    public static final int LIST_SORT_UPDATE_TIME = 4;
    public static final int LIST_SORT_PROJECT = 6;
    public static final int LIST_SORT_END_TIME = 126;
    public static final int LIST_SORT_PRIORITY = 10;

    /**
     * 时间范围
     * 0: 今日
     * 2：不限
     * 7：一周
     */
    public static final int LIST_AREATYPE_TODAY = 0;
    public static final int LIST_AREATYPE_WEEK = 7;
    public static final int LIST_AREATYPE_ALLTIME = 2;

    public long id;
    public String title;
    public long status;
    public long priority;
    public long assignStatus;
    public long fileAmount;
    public long dueDate;
    public long childTask;
    public long completedChildTask;
    public ProjectTitle project;
    public long userPermission;

    /**
     * id is copied as text, so 1024 becomes "1024"; status, priority, project and the other fields
     * are not carried over.
     */
    public AssociateData toAssociateData() {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(id);
        associateData.title = title;
        associateData.isFromControl = isFromControl;
        associateData.isCanDelete = isCanDelete;
        return associateData;
    }

    /**
     * Must be Serializable because Java serialization of a TaskListItem with a non-null project
     * would otherwise fail with NotSerializableException.
     */
    public static class ProjectTitle implements Serializable {
        private static final long serialVersionUID = 6070474470010120624L;
        public String title;
    }
}

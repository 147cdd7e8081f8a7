package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An id and a name: the project or task an approval, reimbursement or work report belongs to, an
 * expense type. A project carries its leaders, a task its creator's name and planned workload, an
 * expense type its path in the type tree.
 */
@JsonSerializable
public class IdName implements Serializable {
    public String id;
    public String name;
    /** 任务创建人 */
    public String userName;
    /** 任务预计工时 */
    public String predictWorkload;
    /** 项目负责人 */
    public ArrayList<UserMeta> leadersInfo;
    /** 费用类型的全路径, e.g. "差旅/交通" */
    public String treePath;

    public IdName() {
    }

    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public IdName(String id, String name, ArrayList<UserMeta> leadersInfo) {
        this(id, name);
        this.leadersInfo = leadersInfo;
    }

    public IdName(String id, String name, String userName, String predictWorkload) {
        this(id, name);
        this.userName = userName;
        this.predictWorkload = predictWorkload;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPredictWorkload() {
        return predictWorkload;
    }

    public ArrayList<UserMeta> getLeadersInfo() {
        return leadersInfo;
    }

    /** The path in the type tree, the name where there is none. */
    public String getTreePath() {
        return treePath == null || treePath.length() == 0 ? name : treePath;
    }
}

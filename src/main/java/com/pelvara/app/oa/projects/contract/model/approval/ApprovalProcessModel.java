/*
 * Serializable description of an approval process definition. It holds the id and version, the
 * module type and sub-type it is bound to, its list of steps, the tenant and organization, and two
 * flags for comments and submission. All data is read through getters; no setters or constructor
 * exist.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class ApprovalProcessModel implements Serializable {
    private String id; //流程id
    private String version; //版本号
    private String moduleType; //流程绑定类型
    private List<ApprovalProcessesModel> processes; //审批流程
    private String subModuleType;
    /**
     * Both booleans default to false when no value is stored.
     */
    private boolean approvalComment;
    private boolean submitAble;
    private String tenantId; //租户
    private String organizationId;
    private UserMeta organizationIdInfo;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getModuleType() {
        return moduleType;
    }

    public List<ApprovalProcessesModel> getProcesses() {
        return processes;
    }

    public String getSubModuleType() {
        return subModuleType;
    }

    public boolean isApprovalComment() {
        return approvalComment;
    }

    public boolean isSubmitAble() {
        return submitAble;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public UserMeta getOrganizationIdInfo() {
        return organizationIdInfo;
    }

    /**
     * Declares no members; organization info in this class is held in organizationIdInfo as
     * UserMeta instead.
     */
    public static class OrganizationIdInfoBean {
    }
}

/*
 * Serializable snapshot of one approval. It holds the owner and organization ids with their user
 * metadata, the process definitions and the process in use, and the review nodes split into those
 * passed, those still ahead and the full list. It also holds the current flow index, the title and
 * the approver list. Every field has only a getter, and no setter or constructor is declared, so
 * the class stores and returns data without deriving anything.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 审批－审批数据模型
 */
public class ApprovalModel implements Serializable{
    private String id;
    private String detailId;
    private String owner;
    private UserMeta ownerInfo;
    private String processId;
    private String organizationId;
    private UserMeta organizationIdInfo;
    private ApprovalProcessModel processes; // 所有流程
    private ApprovalProcessModel usingProcess; // 正在使用的流程
    private List<ReviewNodesModel> reviewNodes; // 审批流经过的几个节点
    private List<ReviewNodesModel> currentReviewNodes; // 未经过的几个节点
    private List<ReviewNodesModel> allReviewNodes; // 所有节点数据
    /**
     * Stored as a string, the same type as ReviewNodesModel.flowIndex.
     */
    private String currentFlowIndex;
    private String title;
    private List<ApprovalPeopleModel> approver; // 可审批人列表
    /**
     * Maps each string key to a list of strings; the getter returns the map itself, so changes
     * made through it alter this model.
     */
    private Map<String,List<String>> mrMap;

    public String getId() {
        return id;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getOwner() {
        return owner;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public String getProcessId() {
        return processId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public UserMeta getOrganizationIdInfo() {
        return organizationIdInfo;
    }

    public ApprovalProcessModel getProcesses() {
        return processes;
    }

    public ApprovalProcessModel getUsingProcess() {
        return usingProcess;
    }

    public List<ReviewNodesModel> getReviewNodes() {
        return reviewNodes;
    }

    public List<ReviewNodesModel> getCurrentReviewNodes() {
        return currentReviewNodes;
    }

    public List<ReviewNodesModel> getAllReviewNodes() {
        return allReviewNodes;
    }

    public String getCurrentFlowIndex() {
        return currentFlowIndex;
    }

    public String getTitle() {
        return title;
    }

    public List<ApprovalPeopleModel> getApprover() {
        return approver;
    }

    public Map<String, List<String>> getMrMap() {
        return mrMap;
    }
}

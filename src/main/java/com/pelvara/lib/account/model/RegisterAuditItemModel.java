package com.pelvara.lib.account.model;

import java.io.Serializable;

/**
 * One request to join the company, as "user/pending" lists it and "user/approve" / "user/reject"
 * answer: who asked (name, mobile, job title), when, and when it was decided.
 */
public class RegisterAuditItemModel implements Serializable {
    private String id;
    private String fullName;
    private String mobile;
    private String jobTitle;
    private String email;
    /** Why the person wants to join, as they wrote it. */
    private String reason;
    /** "0" pending, "1" passed, "2" rejected. */
    private String status;
    private long createdAt;
    private long approvalTime;

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getApprovalTime() {
        return approvalTime;
    }
}

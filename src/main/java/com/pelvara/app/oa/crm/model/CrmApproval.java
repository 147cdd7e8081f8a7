/*
 * Holds one approval record that links a customer and a contract, with submitter and approver ids,
 * user info and times, an approval type string and an integer status.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CrmApproval {

    public static final String TYPE_DEAL = "DEAL";
    public static final String TYPE_REFUND = "REFUND";

    /**
     * With SOURCE retention this memberless annotation is dropped at compile time and cannot be
     * seen by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CrmApprovalType {}

    public static final int STATUS_CONFIRMING = 0;
    public static final int STATUS_PASS = 1;
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_REPEAL = 3;

    public long id;
    public long customerId;
    public String customerName;
    public long contractId;
    public String contractName;
    public String contractAmount;
    public String approvalType;//TYPE_DEAL,TYPE_REFUND
    public long submittedAt;
    public String description;
    public long createdById;
    public UserMeta createdByIdInfo;
    public long approvedById;
    public long approvedAt;
    public UserMeta approvedByIdInfo;
    public int status;//0:确认中，1:成交，2:退回，3:撤回

    /**
     * Initialised to an empty list, so a new record starts with non-null operations.
     */
    public List<String> operations = new ArrayList<>();

    public String rejectedReason;
}

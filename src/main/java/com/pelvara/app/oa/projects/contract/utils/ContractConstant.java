/*
 * Groups marker annotations and one static counter for the contract screens; each annotation has
 * SOURCE retention and no members, so the compiler drops it and it leaves no trace at runtime.
 */
package com.pelvara.app.oa.projects.contract.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContractConstant {
    /**
     * A single value shared by every caller in the process.
     */
    public static int count;


    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryListType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContractType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayListType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContractStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContractApprovalStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContractHighApprovalStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContractApplyType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DueDateAreaType {

    }


}

package com.pelvara.lib.account.model;

import java.util.List;

/**
 * A page of the account's identity checks, from "security/secondly/verification/history":
 * {"data":[{record}, ...]}.
 */
public class AuthRecordResponse {
    public List<AuthRecord> data;
    public int total;

    /**
     * One check: the device it ran on, the module that asked (SecurityConstant sources: approval,
     * login, security centre), its result and time.
     */
    public static class AuthRecord {
        public String id;
        public String deviceName;
        public int source;
        public int status;
        public long createdAt;
    }
}

/*
 * Integer codes for CRM record kinds and their comment feeds, compared against fragment arguments
 * and event type fields. The values run 1 to 10 with no repeats.
 */
package com.pelvara.app.oa.crm.event;

public class EventType {
    /**
     * 客户
     */
    public static final int CUSTOMER = 1;
    /**
     * 联系人
     */
    public static final int CONTACT = 2;
    /**
     * 商机
     */
    public static final int OPPORTUNITY = 3;
    /**
     * 合同
     */
    public static final int CONTRACT = 4;

    /**
     * 客户动态
     */
    public static final int CUSTOMER_COMMENT = 5;
    /**
     * 商机动态
     */
    public static final int OPPORTUNITY_COMMENT = 6;
    /**
     * 合同动态
     */
    public static final int CONTRACT_COMMENT = 7;
    /**
     * 审批
     */
    public static final int CRM_APPROVAL = 8;
    /**
     * 回款记录
     */
    public static final int CONTRACT_REFUND = 9;
    /**
     * 联系人动态
     */
    public static final int CONTACT_COMMENT = 10;

}

/*
 * Carries the criteria for a contract list query: sort order, status and people filters, text and
 * amount fields, signing time range and paging. Ids, paging values and amounts are strings, while
 * status codes are integers. Every field except customField starts as null, so unset criteria can
 * be told apart from set ones.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContractRequestFilterModel implements Serializable {
    public String projectId;    // 项目id

    public String signTimeSort; // 时间排序

    public String amountSort;   // 金额排序

    public List<Integer> status;   // 合同状态
    public List<String> signPsn;   // 签约人id
    public ContractTypeModel contractType; // 合同类型
    public String type; // 进/出帐合同类型
    public List<String> supplierIds; // 供应/客户id
    public String name; // 合同名称
    public String number;  // 合同编号
    public String limit;    // 分页限制
    public String offset;   // 分页偏移量
    public String viewType; // 视图类型
    /**
     * Starts as an empty list, so callers can add custom field conditions without a null check.
     */
    public List<CustomFieldsBean> customField = new ArrayList<>();   // 自定义字段
    public List<String> principalIds;    // 合同负责人
    public String customSigner; // 自定义签约人
    public String amount;
    public String invoiceReceivables;   // 发票金额
    public String noPaymentAmount;   // 未付款金额
    public String payReceiveReceived;   // 收付款已收/付
    public String invoiceReceived; // 发票已收/付

    /**
     * 签约开始时间
     */
    public String signTimeStart;
    /**
     * 签约结束时间
     */
    public String signTimeFinish;
}

/*
 * Describes one amount row of a contract, such as a payment, receipt or invoice entry, with its
 * amount, date, percentage, terms and links to its contract and project. The origin field can hold
 * another ContractSpec, presumably the row before editing, and clone carries that reference over
 * unchanged. The helper methods turn the raw fields into display text: a formatted date with a
 * caption, a combined contract and project name, and a percentage parsed from its string.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractSpec implements Serializable {

    public int type;    // 类型
    public String amount;   // 收款金额、付款金额
    public String received; // 已收
    public String receivables; // 金额

    /**
     * Defaults to -1 rather than 0, so an unset value differs from a real id of 0.
     */
    public int clientId = -1;

    public String contractId; // 合同id
    public String contractName; // 合同名称
    public String payType; // 收款方式
    /**
     * 下拉选中收款方式id
     */
    public String payTypeId;
    public long executeDate;  // 收款日期、付款日期、发票日期
    public String percent;  // 占比
    public String payTerms; // 付款/收款条件
    public int order; // 收款序号
    public int number; // 编号
    public String projectId;  // 项目id
    public String projectName;  // 项目名称
    public String id;   // id
    public String historyId;    // 合同历史版本id
    public ContractTypeModel contractTypeInfo;

    @Expose
    public ContractSpec origin; // 原始数据

    public double getPercent() {
        return StringUtils.toDouble(percent);
    }

    /**
     * An executeDate of 0 is treated as unset and gives "". A type of 1 picks the payment caption,
     * and every other value picks the receive caption, which is appended after the formatted date.
     */
    public String getDateStr(Activity activity, int type) {
        if (executeDate == 0) {
            return "";
        }
        String tips;
        if (type == 1) {
            tips = activity.getString(R.string.contract_payment_title);
        } else {
            tips = activity.getString(R.string.contract_receive_title);
        }
        return ContractUtils.formatDate(executeDate) + tips;
    }

    /**
     * Builds a new instance field by field; contractTypeInfo and origin are reference assignments,
     * so the clone shares those objects with the source.
     */
    @Override
    public ContractSpec clone() {
        ContractSpec spec = new ContractSpec();
        spec.id = id;
        spec.executeDate = executeDate;
        spec.percent = percent;
        spec.amount = amount;
        spec.contractId = contractId;
        spec.contractName = contractName;

        spec.received = received;
        spec.receivables = receivables;
        spec.payType = payType;
        spec.payTypeId = payTypeId;
        spec.payTerms = payTerms;
        spec.order = order;
        spec.type = type;
        spec.projectId = projectId;
        spec.projectName = projectName;
        spec.historyId = historyId;
        spec.number = number;
        spec.contractTypeInfo = contractTypeInfo;
        spec.origin = origin;
        return spec;
    }

    /**
     * For example, "C" with "P" gives "C (P)"; "C" with an empty project gives "C"; an empty name
     * with "P" gives "P"; both empty give "".
     */
    public String getContractNameAndPro() {
        if (!TextUtils.isEmpty(contractName) || !TextUtils.isEmpty(projectName)) {
            if (TextUtils.isEmpty(projectName)) {
                return contractName;
            } else if (TextUtils.isEmpty(contractName)) {
                return projectName;
            } else {
                return contractName + " (" + projectName + ")";
            }
        }
        return "";
    }
}

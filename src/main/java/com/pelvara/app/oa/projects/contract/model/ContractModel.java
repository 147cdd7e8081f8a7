/*
 * Holds one contract record as it moves through JSON and Java serialization, with its supplier,
 * people, dates, statistics, amount rows, attachments and approval reviews. A paired adapter reads
 * and writes the fields by name. The helper methods derive display values from the loaded fields,
 * and each one returns a fallback instead of throwing when data is missing. Amounts are kept as
 * strings, and numeric codes such as status are turned into labels here.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ContractModel implements Serializable {
    /**
     * Fixed serial version, so Java-serialized instances stay readable after the class changes.
     */
    public static final long serialVersionUID = -639212550107955765L;
    public String id;   // 合同id
    public long tenantId;   // 租户id
    public boolean draft;   // 是否草稿
    public String supplierId;   // 供应商/客户id
    public SupplierCustomer supplier;   // 供应商/客户

    public int type;    // 合同类型
    public int status;  // 状态

    public String name; // 名称
    public String number;   // 编号
    public long signDate;    // 签订日期
    public long dueDate;   // 到期日期
    public long customDate;  // 自定义日期
    public String amount;   // 总金额
    public long projectId;  // 项目id
    public String projectName;  // 项目名
    public int permission;  // 权限标记
    public long signPsn;  // 签约人id
    public String customSigner; // 自定义签约人
    public UserMeta signPsnInfo;  // 签约人对象
    public long createdById;  // 创建人ID
    public UserMeta createdByIdInfo;  // 创建人对象
    public long principalById;  // 负责人ID
    public UserMeta principalByIdInfo;  // 负责人对象
    public long createdAt;  // 创建时间
    public long updatedById;  // 更新人ID
    public long updatedAt;  // 更新时间
    public ContractStat payReceive; // 收款统计
    public ContractStat invoice;  // 开票统计
    public String remark;   // 备注
    public List<ContractSpec> spec; // 金额细表
    /**
     * Starts as an empty list, so a fresh instance or one read from JSON without this key has no
     * null customFields; a JSON value present replaces it.
     */
    public List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();   // 自定义字段
    public List<String> attachments;    // 附件
    public List<CommonFileModel> newAttachments; // 附件
    public List<ContractApprovalHistory> reviews; // 审批纪录
    public List<Long> process;  // 当前审批节点
    public List<CommonFileModel> images; // 图片
    public List<CommonFileModel> files; // 文件

    public ContractTypeModel contractType; // 合同类型
    public boolean oldContract;
    public boolean newContract;

    /**
     * Falls back to "0.00" both when there is no invoice statistics object and when its
     * receivables string is null or empty. Callers therefore always get a displayable amount.
     */
    public String getInvoiceReceivables() {
        //未开票
        if (invoice == null) {
            return "0.00";
        }

        if (!TextUtils.isEmpty(invoice.receivables)) {
            return invoice.receivables;
        }
        return "0.00";
    }

    public String getCurrApprovalStatus() {
        // Uses only the first review entry as the current approval state and returns "" when the
        // list is null or empty.
        if (reviews != null && reviews.size() > 0) {
            return reviews.get(0).getResult();
        }
        return "";
    }

    /**
     * Maps status codes to Chinese labels; 0, 7 and any other unlisted code leave the empty
     * string.
     */
    public String getStatusText() {
        String s = "";

        switch (status) {
            case -1:
                s = "删除";
                break;
            case 1:
                s = "未提交";
                break;
            case 2:
                s = "审批中";
                break;
            case 3:
                s = "已通过";
                break;
            case 4:
                s = "已完成";
                break;
            case 5:
                s = "被驳回";
                break;
            case 6:
                s = "作废";
                break;
            case 8:
                s = "申请修改后";
                break;
        }
        return s;
    }

    /**
     * For example, name "A" with project "P" gives "A (P)"; name null with project "P" gives "
     * (P)"; name "A" with an empty project gives "A"; both empty give "".
     */
    public String getContractNameAndPro() {
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(projectName)) {
            if (TextUtils.isEmpty(projectName)) {
                return name;
            } else {
                return (name == null ? "" : name) + " (" + projectName + ")";
            }
        }

        return "";
    }
}

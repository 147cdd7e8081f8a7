/*
 * Holds the fields of a contract payment record, marked @JsonSerializable for JSON handling and
 * also Serializable. Apart from public fields, it offers one helper that builds a display label
 * from the contract and project names.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同：回款记录
 */
@JsonSerializable
public class RecordModel implements Serializable {
    public boolean newPayRecord;
    public String id;
    public long tenantId;
    public long createdById;
    public UserMeta createdByIdInfo;
    public long createdAt;
    public long updatedById;
    public long updatedAt;
    /**
     * A freshly constructed record starts with an empty list, so callers can add entries without a
     * null check.
     */
    public List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();
    public String amount;
    public int status;
    public String contractId;
    public String contractName;
    public String name;//	回款名称
    public String projectId;
    public String projectName;
    public String contractPrincipal;
    public UserMeta contractPrincipalInfo;
    public int type;
    public long payDate;
    public String payType;
    public String payTypeId;
    public String specId;
    public ContractTypeModel contractTypeInfo;
    public ContractSpec contractSpec;
    public long payPsn;
    public UserMeta payPsnInfo;
    public List<Long> process;
    public List<ContractApprovalHistory> reviews;
    public int permission;
    public String remark;
    public ContractTypeModel specTypeInfo;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;

    /**
     * 合同名称/项目名称
     */
    public String getContractNameAndPro() {
        // TextUtils.isEmpty treats null and "" alike. With contract "A" and project "P" the result
        // is "A (P)"; with only the project set it is "P", with only the contract set it is "A",
        // and with neither set it is "".
        if (!TextUtils.isEmpty(contractName) || !TextUtils.isEmpty(projectName)) {
            if (TextUtils.isEmpty(projectName)) {
                return contractName;
            } else if (TextUtils.isEmpty(contractName)) {
                return projectName;
            } else {
                return contractName + " (" + projectName + ")";
            }

        } else {
            return "";
        }

    }
}

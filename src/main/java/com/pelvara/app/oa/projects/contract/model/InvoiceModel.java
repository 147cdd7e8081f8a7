/*
 * Invoice record that holds its contract and project links, amounts as strings, timestamps and
 * user ids, attachments, custom field values and approval reviews. getContractNameAndPro builds a
 * display label from the contract and project names.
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
public class InvoiceModel implements Serializable {

    public String invoiceTypeId;
    public ContractTypeModel invoiceTypeInfo;
    public ContractTypeModel contractTypeInfo;
    public String number;
    public String remark;
    public int type;
    public String invoiceType;
    public String projectName;
    public int status;
    public long createdAt;
    public long updatedAt;
    public UserMeta createdByIdInfo;
    public UserMeta contractPrincipalInfo;
    public String contractId;
    public String amount;
    public String id;
    public long updatedById;
    public long invoiceDate;
    public String contractName;
    public String contractPrincipal;
    public long createdById;
    public List<Long> process;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    /**
     * These entries are ContractFieldModel.CustomFieldsBean, a different type from this package's
     * top-level CustomFieldsBean. The list starts empty rather than null.
     */
    public List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();
    public boolean newInvoice;

    public String projectId;
    public long tenantId;
    public List<ContractApprovalHistory> reviews;
    public int permission;

    /**
     * Returns the contract name with the project in parentheses, so "Lease" and "Tower" give
     * "Lease (Tower)". If one name is null or empty the other is returned alone, and if both are,
     * the result is an empty string.
     */
    public String getContractNameAndPro() {
        if (TextUtils.isEmpty(contractName) && TextUtils.isEmpty(projectName)) {
            return "";
        }

        if (TextUtils.isEmpty(projectName)) {
            return contractName;
        }

        if (TextUtils.isEmpty(contractName)) {
            return projectName;
        }

        return contractName + " (" + projectName + ")";
    }
}

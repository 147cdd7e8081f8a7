/*
 * A contract record with its customer, opportunity, money amounts, dates, attachments and allowed
 * operations as public fields. Its static convertAssociate overloads map contracts to and from
 * AssociateData, and they keep the whole contract as JSON in the meta field, with id and title
 * also stored separately.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ContractModel extends CrmModel {

    public long id;
    public long createdAt;
    public long updatedAt;
    public String name;
    public long customerId;
    public String customerName;
    public long opportunityId;
    public String opportunityName;
    public UserMeta customerOwnerIdInfo;
    public double paidAmount;
    public double unPaidAmount;
    public double totalAmount;
    public double discount;
    public long signedDate;
    public UserMeta signedPersonInfo;
    public String customerSignedPerson;
    public int payType;
    public long startDate;
    public long endDate;
    public String contractNum;
    public String description;
    public String attachments;
    public List<CommonFileModel> newAttachments;
    public int dealStatus;
    public int lockEdit;
    /**
     * Starts as an empty list, so a contract built here or read from JSON without an "operations"
     * key never has a null list.
     */
    public List<String> operations = new ArrayList<>();
    public List<CrmCustomFieldModel> crmCustomFieldModels;

    private static final long serialVersionUID = -4566737393582235226L;

    /**
     * Stores id as a string and name as the title, and puts the full contract JSON into meta so
     * the reverse conversion can restore every field.
     */
    public static AssociateData convertAssociate(ContractModel contractModel){
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(contractModel.id);
        associateData.title = contractModel.name;
        associateData.meta = Convert.toJson(contractModel);
        return associateData;
    }

    /**
     * A null input gives an empty contract with default field values, not null. If meta is
     * present, the whole contract is rebuilt from it first, and then id and name are overwritten
     * from the AssociateData fields, so those two fields win over whatever meta holds.
     */
    public static ContractModel convertAssociate(AssociateData associateData){
        ContractModel contractModel = new ContractModel();
        if (associateData == null){
            return contractModel;
        }
        if (associateData.meta != null){
            contractModel = Convert.fromJson(associateData.meta,ContractModel.class);
        }
        contractModel.id = StringUtils.toLong(associateData.id);
        contractModel.name = associateData.title;

        return contractModel;
    }

    public static List<AssociateData> convertAssociate(List<ContractModel> contractModelList){
        List<AssociateData> result = new ArrayList<>();
        if (contractModelList != null){
            for (ContractModel contractModel : contractModelList){
                result.add(convertAssociate(contractModel));
            }
        }
        return result;
    }

    /**
     * The name differs from convertAssociate because both list overloads would have the same
     * erased parameter type; a null list gives an empty result.
     */
    public static List<ContractModel> convertAssociate2(List<AssociateData> contractModelList){
        List<ContractModel> result = new ArrayList<>();
        if (contractModelList != null){
            for (AssociateData associateData : contractModelList){
                result.add(convertAssociate(associateData));
            }
        }
        return result;
    }
}

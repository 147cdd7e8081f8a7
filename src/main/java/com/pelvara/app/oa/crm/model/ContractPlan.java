/*
 * One planned payment stage of a contract, with its amount due, amount paid, owner, dates,
 * attachments and allowed operations. ContractPlanTypeAdapter reads and writes these fields by
 * name.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class ContractPlan extends CrmModel {

    public long id;
    public long contractId;
    public String contractName;
    public int stage;
    public double receivable;
    public long owner;
    public UserMeta ownerInfo;
    public long paidDate;
    public String description;
    public String attachments;
    public List<CommonFileModel> newAttachments;
    public double paidAmount;
    public int payType;
    public int isInvoice;
    public String customerName;
    /**
     * Starts empty so a plan read without an "operations" key still has a list.
     */
    public List<String> operations = new ArrayList<>();
}

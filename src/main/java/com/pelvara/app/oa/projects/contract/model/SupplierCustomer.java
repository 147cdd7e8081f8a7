/*
 * Describes one supplier or customer record: identifiers, audit timestamps, bank and tax details,
 * and a list of SupplierContacts. Equality and hashing go by id only.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.annotations.Expose;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class SupplierCustomer implements Serializable {

    public String id;

    public long tenantId;

    //名称
    public String name;

    public long createdById;

    public long createdAt;

    public long updatedById;

    public long updatedAt;

    public String number;

    public int type;

    public String supplierType;

    //  联系人List
    public List<SupplierContacts> contacts;

    //  联系电话
    public String phoneNumber;

    //  纳税识别号
    public String taxpayerNumber;

    //  开户行
    public String accountBank;

    //  开户行账号
    public String accountNumber;

    //  备注
    public String remark;

    //  状态
    public int status;

    public boolean openCrm;

    @Expose
    public boolean isFromControl;//是否来自控件

    @Expose
    public boolean isCanDelete;//能否被删除

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupplierCustomer object = (SupplierCustomer) o;
        // Two records with equal ids are equal whatever their other fields hold, and two records
        // with null ids are equal too, so a set keeps only one of them.
        return id != null ? id.equals(object.id) : object.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, the same value for every record without an id.
        return id != null ? id.hashCode() : 0;
    }
}

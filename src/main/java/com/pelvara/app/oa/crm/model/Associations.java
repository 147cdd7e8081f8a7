package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * The records a follow record is associated with: customers, contacts, opportunities, contracts.
 */
public class Associations implements Serializable {
    public List<CustomerModel> customer;
    public List<ContactModel> contacts;
    public List<OpportunityModel> opportunity;
    public List<ContractModel> contract;

    public Associations() {
    }
}

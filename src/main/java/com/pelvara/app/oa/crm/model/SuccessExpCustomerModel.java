package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A customer with the success experiences shared about it.
 */
public class SuccessExpCustomerModel implements Serializable {
    public String companyName;
    public List<SharedInfoModel> sharedInfo;

    public SuccessExpCustomerModel() {
    }
}

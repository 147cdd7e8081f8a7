package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * The number of customers in one region (province, city or district).
 */
public class CustomerDistributionModel implements Serializable {
    public String name;
    public int count;

    public CustomerDistributionModel() {
    }

    public CustomerDistributionModel(String name, int count) {
        this.name = name;
        this.count = count;
    }
}

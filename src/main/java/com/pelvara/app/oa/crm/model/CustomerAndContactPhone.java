package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A phone number with the name of its owner (a customer or one of its contacts).
 */
public class CustomerAndContactPhone implements Serializable {
    private String name;
    private String phone;

    public CustomerAndContactPhone() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

/*
 * An open sea as an id and name pair behind getters and setters; a fresh instance has id 0 and
 * name null.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * An open sea (customer resource pool).
 */
public class CustomerResourceModel implements Serializable {
    private long id;
    private String name;

    public CustomerResourceModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Carries a list of Filter entries with a sort field and a sort direction. item is never set by
 * either constructor and stays null until assigned.
 */
package com.pelvara.app.oa.crm.model;

import java.util.List;

public class CrmFilterCondition {
    public List<Filter> filterList;
    public String orderField;
    public String orderDirection;
    public String item;

    public CrmFilterCondition(List<Filter> filterList, String orderField, String orderDirection) {
        this.filterList = filterList;
        this.orderField = orderField;
        this.orderDirection = orderDirection;
    }

    public CrmFilterCondition() {
    }
}

/*
 * Keeps the given list by reference, with no copy or null check, so subscribers may get null or
 * the sender's own list.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerStatusModel;

import java.util.List;

/**
 * The customer status counts fetched by CrmCustomerStatusStatisticsActivity.
 */
public class OnCustomerStatusStatisticsEvent {
    public List<CustomerStatusModel> models;

    public OnCustomerStatusStatisticsEvent(List<CustomerStatusModel> models) {
        this.models = models;
    }
}

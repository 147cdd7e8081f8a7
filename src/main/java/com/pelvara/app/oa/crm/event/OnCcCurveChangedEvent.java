/*
 * Copies the given curve lists into its own ArrayLists, so later changes to the caller's lists do
 * not show here, though the elements themselves stay shared.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer and contact curves shown by CCStatisticsActivity, with the time it selected.
 */
public class OnCcCurveChangedEvent {
    public long selectTime;
    public ArrayList<CrmStatisticsModel> customerCurves = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> contactCurves = new ArrayList<>();

    public OnCcCurveChangedEvent(long selectTime, List<CrmStatisticsModel> customerCurves,
                                 List<CrmStatisticsModel> contactCurves) {
        this.selectTime = selectTime;
        // A null argument leaves the field as an empty list, so subscribers get empty curves
        // rather than null.
        if (customerCurves != null) {
            this.customerCurves.addAll(customerCurves);
        }
        if (contactCurves != null) {
            this.contactCurves.addAll(contactCurves);
        }
    }
}

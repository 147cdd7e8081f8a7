package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * What the intelligent assistant shows, gathered by IntelligentAssistantUtils for one route:
 * 1 outdoor GPS sign-in, 2 creating an outdoor plan, 3 adding a customer.
 */
public class IntelligentAssistantParams {
    public static final int ATTEND_GPS = 1;
    public static final int OUT_DOOR_PLAN = 2;
    public static final int ADD_CUSTOMER = 3;

    public int route;
    public PoiData poiData;
    public long customerId;
    public String customerName;
    /** The planned time in ms (route 2), else 0. */
    public long time;
    public List<CustomerModel> nearbyCustomerList;
    public List<SuccessExpCustomerModel> successExpCustomerList;
    public List<ClueModel> clueList;
    public WeatherModel startWeatherModel;
    public WeatherModel endWeatherModel;

    public IntelligentAssistantParams() {
    }
}

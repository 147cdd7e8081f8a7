package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A city of the clue filter.
 */
public class ClueCityModel implements Serializable {
    public String cityId;
    public String cityName;

    public ClueCityModel() {
    }
}

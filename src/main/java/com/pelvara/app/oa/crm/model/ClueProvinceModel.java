package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A province of the clue filter with its cities.
 */
public class ClueProvinceModel implements Serializable {
    public String provinceId;
    public String provinceName;
    public List<ClueCityModel> cityList;

    public ClueProvinceModel() {
    }
}

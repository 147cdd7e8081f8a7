package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * An industry of the clue filter.
 */
public class ClueIndustryModel implements Serializable {
    public String industryId;
    public String industryName;

    public ClueIndustryModel() {
    }
}

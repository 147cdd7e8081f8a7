package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A company found by the business (industrial and commercial register) search.
 */
public class BusinessModel implements Serializable {
    public String companyName;
    /** The company name with the matched words wrapped in font tags, for Html.fromHtml. */
    public String hlCompanyName;
    public String legalPerson;
    public String operatingState;
    public String address;
    public String registerDate;
    public String registerMoney;
    public String operatingScope;

    public BusinessModel() {
    }
}

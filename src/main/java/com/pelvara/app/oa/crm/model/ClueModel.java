package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;

import java.io.Serializable;
import java.util.List;

/**
 * A sales clue: a company recommended as a possible customer.
 */
public class ClueModel implements Serializable {
    public String clueId;
    public String companyName;
    public String legalPerson;
    public String foundTime;
    public String mainScope;
    public String regCapital;
    public String sharedHolderInfo;
    public String recommendReason;
    /** Number of contact information entries. */
    public int contactNum;
    /** Distance from the current place, in meters. */
    public double distance;
    /** 0 not contacted yet, otherwise contacted. */
    public int called;
    public int newComer;
    public int isClass;
    public int hasMobile;
    public int hasWebsite;
    public List<PoiData> address;

    public ClueModel() {
    }
}

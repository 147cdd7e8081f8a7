package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One piece of contact information of a clue: type 1 phone, 2 email, 3 web site.
 */
public class ClueContactModel implements Serializable {
    public String contactName;
    public int contactType;
    public String contactValue;

    public ClueContactModel() {
    }
}

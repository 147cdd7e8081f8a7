/*
 * Carries ranking settings: time text, year, date index, scope ids, record, rank, result,
 * contract-scope and subtype values.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class ShareRankParam implements Serializable {
    public String timeText;
    public int year;
    public int dateIndex;
    public List<Long> scope;
    public String recordType;
    public int rankType;
    public int resultType;
    public int contractScopeType;
    public String rankSubType;
}

package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of "reports/subordinates/get": who has to report to the user, as user ids and as
 * group (department) ids.
 */
@JsonSerializable
public class ReportSubModel implements Serializable {
    public List<String> subordinates;
    public List<String> subordinateGroups;
}

/*
 * Request body for creating a report. It adds the date, type, recipients, template and conference
 * fields to BasicCreateModel.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CreateReportModel extends BasicCreateModel {

    public String reportDate;
    public int type;
    public List<Long> reportToIds;
    public String receiptRequired;
    public String templateId;
    public List<ElementModel> templateFormattedContent;
    public String conferenceId;
}

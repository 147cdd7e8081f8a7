/*
 * Holds three int counters (total, offset, limit) and the ProjectDetailBean list;
 * WorkReportModelTypeAdapter converts exactly these four fields.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.ColumnType;
import com.bin.david.form.annotation.SmartColumn;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 项目和任务相结合的model
 */
@JsonSerializable
public class WorkReportModel implements Serializable {
    public int total;
    public int offset;
    public int limit;
    @SmartColumn(type = ColumnType.ArrayChild)
    public List<ProjectDetailBean> projectDetail;
}

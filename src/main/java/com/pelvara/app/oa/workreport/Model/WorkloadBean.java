/*
 * One workload entry: start and end dates as text, plus regular and overtime text annotated as
 * table columns 3 and 4.
 */
package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;

public class WorkloadBean implements Serializable {
    public String startDate;
    public String endDate;
    @SmartColumn(name = "正常", id = 3)
    public String regular;
    @SmartColumn(name = "加班", id = 4)
    public String overtime;
}

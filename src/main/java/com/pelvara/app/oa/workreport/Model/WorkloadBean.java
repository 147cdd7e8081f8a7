package com.pelvara.app.oa.workreport.Model;

import com.bin.david.form.annotation.SmartColumn;

import java.io.Serializable;

/**
 * Hours stay as the received strings. Only regular and overtime are annotated.
 */
public class WorkloadBean implements Serializable {
    public String startDate;
    public String endDate;
    @SmartColumn(a = "正常", b = 3)
    public String regular;
    @SmartColumn(a = "加班", b = 4)
    public String overtime;
}

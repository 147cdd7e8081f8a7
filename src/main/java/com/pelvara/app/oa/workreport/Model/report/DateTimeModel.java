package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The value of a work report's date field: its type ("0" single days) and the days, each as the
 * millisecond time of the day.
 */
public class DateTimeModel implements Serializable {
    @Expose
    private String type;
    @Expose
    private List<Long> dates;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getDates() {
        return dates;
    }

    public void setDates(List<Long> dates) {
        this.dates = dates;
    }
}

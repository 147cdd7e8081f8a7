package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.SelectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted by the option picker when the user confirmed: the key of the element that opened it and
 * the options chosen (index, and the text typed into an option that takes one).
 */
public class SelectEvent {
    private final String key;
    private final List<SelectData> data;

    public SelectEvent(String key, List<SelectData> data) {
        this.key = key;
        this.data = data == null ? new ArrayList<SelectData>() : data;
    }

    public String getKey() {
        return key;
    }

    public List<SelectData> getData() {
        return data;
    }
}

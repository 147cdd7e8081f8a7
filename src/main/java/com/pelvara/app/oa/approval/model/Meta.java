package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * What an approval list item or detail shows about itself: its title and a brief (search hits
 * marked with &lt;em&gt;).
 */
@JsonSerializable
public class Meta implements Serializable {
    private String title;
    private String brief;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}

package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * A sort option of a CRM list: the button title, the row text, the server's order field, whether
 * descending comes first, and the View visibility of the row.
 */
public class Sort implements Serializable {
    public String title;
    public String content;
    public String orderType;
    public boolean isDescFirstSelected;
    public int visibility;

    public Sort() {
    }

    public Sort(String title, String content, String orderType, boolean isDescFirstSelected, int visibility) {
        this.title = title;
        this.content = content;
        this.orderType = orderType;
        this.isDescFirstSelected = isDescFirstSelected;
        this.visibility = visibility;
    }
}

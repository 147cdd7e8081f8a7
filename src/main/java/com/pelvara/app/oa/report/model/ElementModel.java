package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of one report template field as it is sent and kept in drafts: the template node it
 * belongs to, and either its text (simpleContent) or its chosen options (compositeContent).
 */
@JsonSerializable
public class ElementModel implements Serializable {

    private static final long serialVersionUID = -2087340917562318463L;

    public String templateNodeId;
    public String simpleContent;
    public List<SelectItemModel> compositeContent;

    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }

    /** Adds a chosen option. */
    public void addSeletedItem(SelectItemModel item) {
        if (compositeContent == null) {
            compositeContent = new ArrayList<>();
        }
        compositeContent.add(item);
    }
}

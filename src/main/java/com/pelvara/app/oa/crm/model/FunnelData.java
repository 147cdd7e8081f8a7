package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * The sales funnel: one item per opportunity stage.
 */
public class FunnelData implements Serializable {
    private List<FunnelModel> items;

    public FunnelData() {
    }

    public List<FunnelModel> getItems() {
        return items;
    }

    public void setItems(List<FunnelModel> items) {
        this.items = items;
    }
}

/*
 * Event carrying a search keyword plus either a list of approval items or a parameter map, with a
 * flag telling the receiver which of the two was supplied last.
 */
package com.pelvara.app.oa.approval.nc.event;

import com.pelvara.app.oa.approval.model.ApprovalListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NcAssociateEvent {

    private String keyword;
    private List<ApprovalListItem> items = new ArrayList<>();
    private Map<String, Object> params = new HashMap<>();

    public String getKeyword() {
        return keyword != null ? keyword : "";
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * If null was set, a new empty list is returned on each call and never stored, so anything
     * added to it is lost; getParams behaves the same way.
     */
    public List<ApprovalListItem> getItems() {
        return items != null ? items : new ArrayList<ApprovalListItem>();
    }

    public Map<String, Object> getParams() {
        return params != null ? params : new HashMap<String, Object>();
    }

    public void setItems(List<ApprovalListItem> items) {
        this.items = items;
        mapMode = false;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
        mapMode = true;
    }

    /**
     * Records which setter ran last: setItems clears it and setParams sets it; it starts false, so
     * a fresh event reports list mode although both collections start empty.
     */
    private boolean mapMode;

    public boolean isMapMode() {
        return mapMode;
    }
}

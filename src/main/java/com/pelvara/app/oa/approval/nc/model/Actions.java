/*
 * Holds a type, a title and two growable lists of action items and action names. The add methods
 * create a list on first use and then append. Until something has been added, the getters return a
 * fresh empty list that is not stored, so anything put into that list is lost.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.ArrayList;
import java.util.List;

public class Actions {

    private String type;
    private String title;

    private List<Object> actionItems;
    private List<String> actionNames;

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Callers should use addActionItems rather than add to the returned list while the field is
     * still null.
     */
    public List<Object> getActionItems() {
        return actionItems != null ? actionItems: new ArrayList<Object>();
    }

    public void addActionItems(List<Object> items) {
        if (actionItems == null) {
            actionItems = new ArrayList<>();
        }
        actionItems.addAll(items);
    }

    public List<String> getActionNames() {
        return actionNames != null ? actionNames : new ArrayList<String>();
    }

    public void addActionNames(List<String> names) {
        if (actionNames == null) {
            actionNames = new ArrayList<>();
        }
        actionNames.addAll(names);
    }
}

/*
 * Describes one selectable option value, with flags for selection and editing, a leave type and
 * extra input text. All setters except setId return this so calls can be chained.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

public class ElementPropertyItem implements Serializable{
    private String id;
    private boolean selected;
    private String value;
    private boolean edit;      //是否是编辑模式
    /**
     * -1 is the default when no leave type has been set.
     */
    private int hrmLeaveType = -1;
    /**
     * It starts as an empty string, so getAddInputText returns "" rather than null until something
     * else is set.
     */
    private String addInputText = "";

    public ElementPropertyItem() {

    }

    /**
     * Sets selected and edit to false explicitly; these are already the defaults for boolean
     * fields.
     */
    public ElementPropertyItem(String value) {
        this.value = value;
        this.selected = false;
        this.edit = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this so calls can be chained, for example new
     * ElementPropertyItem(v).setSelected(true).setEdit(false).
     */
    public ElementPropertyItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ElementPropertyItem setValue(String value) {
        this.value = value;
        return this;
    }

    public boolean isEdit() {
        return edit;
    }

    public ElementPropertyItem setEdit(boolean edit) {
        this.edit = edit;
        return this;
    }

    public int getHrmLeaveType() {
        return hrmLeaveType;
    }

    public ElementPropertyItem setHrmLeaveType(int hrmLeaveType) {
        this.hrmLeaveType = hrmLeaveType;
        return this;
    }

    public String getAddInputText() {
        return addInputText;
    }

    public ElementPropertyItem setAddInputText(String addInputText) {
        this.addInputText = addInputText;
        return this;
    }
}

package com.pelvara.app.oa.report.templates.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * An option of a report template's choice field, as the template sends it (value, addInput,
 * addInputText); selected and addContent hold the user's choice.
 */
@JsonSerializable
public class BasicSelectable implements ISelectable, Serializable {

    private static final long serialVersionUID = 5170244916210532841L;

    private String value;
    private boolean addInput;
    private String addInputText;
    private boolean selected;
    private String addContent;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isAddInput() {
        return addInput;
    }

    @Override
    public String getAddInputText() {
        return addInputText;
    }

    @Override
    public String getAddContent() {
        return addContent;
    }

    @Override
    public void setAddContent(String addContent) {
        this.addContent = addContent;
    }
}

package com.pelvara.app.oa.report.templates.model;

/**
 * An option of a choice field: its text, whether it is chosen, and, for an option that takes an
 * input ("其他"), the input's hint and the text typed.
 */
public interface ISelectable {

    String getValue();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isAddInput();

    String getAddInputText();

    String getAddContent();

    void setAddContent(String addContent);
}

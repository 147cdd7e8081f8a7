package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of a report template (a node of "templateNodeDTOList"), also used for the fixed
 * fields of the create screens (title, content, date, associate): its id and type, its name and
 * description, whether it is required, its hint (simpleProperty) or options (compositeProperties),
 * and its value: simpleContent for text, numbers, amounts and dates, compositeContent for choices.
 */
@JsonSerializable
public class EModel implements Serializable {

    private static final long serialVersionUID = 3921572310496251702L;

    private String id;
    private String name;
    /** textarea, number, amount, radio, checkbox, select, date, datetime */
    private String type;
    private String describe;
    private boolean required;
    /** The hint of a field to fill in. */
    private String simpleProperty;
    /** The options of a choice field. */
    private List<BasicSelectable> compositeProperties;
    private String simpleContent;
    private List<SelectItemModel> compositeContent;
    /** The unit of a number or amount, e.g. "元". */
    private String unitText;
    /** Of a date: 1 a day, 2 a week, 3 a month. */
    private int dateType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getSimpleProperty() {
        return simpleProperty;
    }

    public void setSimpleProperty(String simpleProperty) {
        this.simpleProperty = simpleProperty;
    }

    /** Never null: a field without options has an empty list. */
    public List<BasicSelectable> getCompositeProperties() {
        if (compositeProperties == null) {
            compositeProperties = new ArrayList<>();
        }
        return compositeProperties;
    }

    public String getSimpleContent() {
        return simpleContent;
    }

    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }

    public void setCompositeContent(List<SelectItemModel> compositeContent) {
        this.compositeContent = compositeContent;
    }

    public String getUnitText() {
        return unitText;
    }

    public int getDateType() {
        return dateType;
    }
}

package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The field configuration of a contract, record or invoice type: the built-in fields (in display
 * order, each with its label, whether it is required and whether it is shown) and the custom
 * fields.
 */
public class ContractFieldModel implements Serializable {
    private List<DefaultFieldsBean> defaultFields = new ArrayList<>();
    private List<CustomFieldsBean> customFields = new ArrayList<>();

    public List<DefaultFieldsBean> getDefaultFields() {
        return defaultFields;
    }

    public void setDefaultFields(List<DefaultFieldsBean> defaultFields) {
        this.defaultFields = defaultFields;
    }

    public List<CustomFieldsBean> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomFieldsBean> customFields) {
        this.customFields = customFields;
    }

    /**
     * A built-in field: name is its key, value its label, required 1 when it must be filled,
     * status 1 when it is shown.
     */
    public static class DefaultFieldsBean implements Serializable {
        private String name;
        private String value;
        private int required;
        private int status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * A custom field of a contract, record or invoice type, with its definition and its current
     * value. type: 1 text, 2 number, 3 date, 4 single choice, 5 multiple choice. status "1" hides
     * the field and required 1 makes it mandatory. The value is kept in the member matching the
     * type: valueStr, valueDou, valueDate (milliseconds as text; customDate while editing),
     * valueSingle or valueList; selectedItems holds the chosen options while editing.
     */
    public static class CustomFieldsBean implements Serializable {
        private String id;
        private String customFieldId;
        private String fieldId;
        private String name;
        private int type;
        private int fieldType;
        private String status;
        private int required;
        private boolean display;
        private List<OptionsBean> options;
        public int deleteField;
        public String fieldName;
        public String desc;
        public String value;
        public String valueStr;
        public String valueDou;
        public String valueDate;
        public String valueSingle;
        public List<String> valueList = new ArrayList<>();
        public long customDate;
        public List<SupplierCustomer> mData;
        public List<OptionsBean> allItems = new ArrayList<>();
        public List<OptionsBean> selectedItems = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCustomFieldId() {
            return customFieldId;
        }

        public void setCustomFieldId(String customFieldId) {
            this.customFieldId = customFieldId;
        }

        public String getFieldId() {
            return fieldId;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /** Resets the entered value; the definition is kept. */
        public void clear() {
            desc = null;
            value = null;
            valueStr = null;
            valueDou = null;
            valueDate = null;
            valueSingle = null;
            valueList = new ArrayList<>();
            customDate = 0;
            mData = null;
            deleteField = 0;
            selectedItems.clear();
            allItems.clear();
        }

        public boolean isEmpty() {
            return desc == null || desc.length() == 0;
        }
    }
}

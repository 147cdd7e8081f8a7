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
     * A custom field of the type, with its definition and its current value.
     */
    public static class CustomFieldsBean extends com.pelvara.app.oa.projects.contract.model.CustomFieldsBean {
    }
}

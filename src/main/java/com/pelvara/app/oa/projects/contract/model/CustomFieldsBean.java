/*
 * Holds one custom form field. Its definition is the id, name, type, display flag and options; its
 * entered values are desc, value, the value list, the data list, and the candidate and selected
 * options. clear resets only the entered values so the definition can be reused, and isEmpty looks
 * only at desc. copy builds a second bean that shares most references but owns its own candidate
 * and selected lists.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomFieldsBean implements Serializable {
    public String desc;
    public String value;
    public List<String> valueList;
    public List<SupplierCustomer> mData;
    private String fieldId;
    private String name;
    private String type;
    private int fieldType;
    private boolean display;
    public int deleteField;
    /**
     * Both option lists are created once and never reassigned. Their setters refill them in place,
     * so a reference obtained earlier keeps seeing the current items.
     */
    public List<OptionsBean> allItems = new ArrayList<>(); // 如果是多选或者单选，这里存所有的备选条目
    public List<OptionsBean> selectedItems = new ArrayList<>(); // 已经选中的备选条目
    private List<OptionsBean> options;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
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

    public void setAllItems(List<OptionsBean> allItems) {
        // The list is cleared before the copy, so passing this bean's own allItems as the argument
        // leaves it empty.
        this.allItems.clear();
        CollectionUtils.addAllNonNull((Collection) this.allItems, (Collection) allItems);
    }

    public void setSelectedItems(List<OptionsBean> selectedItems) {
        this.selectedItems.clear();
        CollectionUtils.addAllNonNull((Collection) this.selectedItems, (Collection) selectedItems);
    }


    public void clear() {
        this.desc = null;
        this.value = null;
        this.valueList = null;
        this.mData = null;
        this.deleteField = 0;

        if (ArrayUtils.isNotEmpty(selectedItems)) {
            selectedItems.clear();
        }
        if (ArrayUtils.isNotEmpty(allItems)) {
            allItems.clear();
        }
    }

    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" the same way. A bean with a value or selections but
        // no desc still counts as empty.
        return TextUtils.isEmpty(this.desc);
    }

    public CustomFieldsBean copy() {
        CustomFieldsBean bean = new CustomFieldsBean();
        bean.fieldId = fieldId;
        bean.type = type;
        bean.fieldType = fieldType;
        bean.name = name;
        bean.desc = desc;
        bean.value = value;
        bean.display = display;
        // options, valueList and mData are shared with the original, so changes made to those
        // lists through one bean show in the other. deleteField is not copied, so the copy starts
        // at 0.
        bean.options = options;
        bean.valueList = valueList;
        bean.mData = mData;
        bean.setAllItems(allItems);
        bean.setSelectedItems(selectedItems);
        return bean;
    }
}

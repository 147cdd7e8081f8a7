/*
 * Holds one custom field's id, type, name, value, ordering, required flag and option lists. copy
 * produces a separate model whose OptionList holds new lists of the same DictItem objects.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

@JsonSerializable
public class CrmCustomFieldModel implements Serializable {
    public int id;
    public int type;
    public String name;
    public String value;
    public int orderIndex;
    public int required;
    public OptionList optionList = new OptionList();

    private static final long serialVersionUID = -1927803001491265069L;
    public boolean hideRightArrow;

    /**
     * A null optionList, or a null inner list, on the source still leaves the copy with an
     * OptionList of two empty lists.
     */
    public CrmCustomFieldModel copy() {
        CrmCustomFieldModel fieldModel = new CrmCustomFieldModel();
        fieldModel.id = id;
        fieldModel.type = type;
        fieldModel.name = name;
        fieldModel.value = value;
        fieldModel.orderIndex = orderIndex;
        fieldModel.required = required;
        fieldModel.hideRightArrow = hideRightArrow;

        OptionList list = new OptionList();
        if (optionList != null) {
            if (optionList.optionItemList != null) {
                // addAll copies references, so the lists can diverge, but a DictItem edited
                // through one model changes in both.
                list.optionItemList.addAll(optionList.optionItemList);
            }
            if (optionList.selectedItemList != null) {
                list.selectedItemList.addAll(optionList.selectedItemList);
            }
        }
        fieldModel.optionList = list;

        return fieldModel;
    }

    public class OptionList implements Serializable {
        private static final long serialVersionUID = -3154145300562770552L;
        public ArrayList<DictItem> optionItemList = new ArrayList<>();
        public ArrayList<DictItem> selectedItemList = new ArrayList<>();
    }
}

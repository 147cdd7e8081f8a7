package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.DictItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary items picked in CrmDictsActivity, tagged with the caller's request code.
 */
public class OnSelectDictEvent {
    public List<DictItem> selectedItems;
    public int requestCode;

    public OnSelectDictEvent(List<DictItem> selectedItems, int requestCode) {
        this.selectedItems = selectedItems == null ? new ArrayList<DictItem>() : selectedItems;
        this.requestCode = requestCode;
    }
}

/*
 * Pairs the selected OptionsBean list, stored as given without copying, with an int request code
 * that receivers can match against.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.projects.contract.model.OptionsBean;

import java.util.List;

/**
 * 合同字典选择
 */

public class OnSelectContractDictEvent {
    public OnSelectContractDictEvent(List<OptionsBean> selectedItems,int requestCode) {
        this.selectedItems = selectedItems;
        this.requestCode = requestCode;
    }
    public List<OptionsBean> selectedItems;
    public int requestCode;
}

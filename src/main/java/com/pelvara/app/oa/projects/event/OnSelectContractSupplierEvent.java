/*
 * Carries a list of chosen SupplierCustomer items together with the integer request code the
 * sender supplies, both as public fields.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;

import java.util.List;

/*
 * 选择供应商事件
 * */
public class OnSelectContractSupplierEvent {
    public List<SupplierCustomer> selectedItems;
    public int requestCode;

    public OnSelectContractSupplierEvent(List<SupplierCustomer> selectedItems, int requestCode) {
        this.selectedItems = selectedItems;
        this.requestCode = requestCode;
    }
}

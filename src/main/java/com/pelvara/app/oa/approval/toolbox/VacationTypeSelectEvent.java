/*
 * Carries the chosen leave-type item to VacationConfig.onEvent, which ignores the event when the
 * item is null.
 */
package com.pelvara.app.oa.approval.toolbox;

import com.pelvara.app.oa.approval.model.ElementPropertyItem;

public class VacationTypeSelectEvent {

    public ElementPropertyItem selectedItem;

    public VacationTypeSelectEvent(ElementPropertyItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}

/*
 * Carries one AssociateType, and whether it was selected, to AssociateProcessor.onEvent, which
 * merges on true and replaces the list on false.
 */
package com.pelvara.app.oa.associate.event;

import com.pelvara.app.oa.associate.model.AssociateType;

public class AssociateEvent {

    private AssociateType type;
    private boolean selected;

    /**
     * Leaves selected false, so the processor treats this event as a removal.
     */
    public AssociateEvent(AssociateType type) {
        this.type = type;
    }

    public AssociateEvent(AssociateType type, boolean selected) {
        this.type = type;
        this.selected = selected;
    }

    public AssociateType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}

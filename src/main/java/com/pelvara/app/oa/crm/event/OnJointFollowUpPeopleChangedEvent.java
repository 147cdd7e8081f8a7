package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerPrincipal;

/**
 * The joint follow-up people of a customer changed.
 */
public class OnJointFollowUpPeopleChangedEvent {
    public CustomerPrincipal mPrincipal;

    public OnJointFollowUpPeopleChangedEvent(CustomerPrincipal principal) {
        this.mPrincipal = principal;
    }
}

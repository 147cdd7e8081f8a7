package com.pelvara.app.oa.crm.event;

/**
 * Carries no data; tells subscribers that a follow record comment changed.
 */
public class OnCrmCommentChangeEvent {
    public OnCrmCommentChangeEvent() {
    }
}

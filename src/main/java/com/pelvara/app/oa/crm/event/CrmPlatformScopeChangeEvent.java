/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.pelvara.app.oa.crm.event;

public class CrmPlatformScopeChangeEvent {
    public CrmPlatformScopeChangeEvent() {
    }
}

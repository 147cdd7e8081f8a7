package com.pelvara.app.oa.crm.event;

/**
 * The permission level picked in SelectPermissionActivity for one target (customer or contact).
 */
public class CrmPermissionEvent {
    /** 0 none, 1 access, 2 edit. */
    public int code;
    public String codeDescription;
    public String description;
    public int permissionTargetId;

    public CrmPermissionEvent() {
    }
}

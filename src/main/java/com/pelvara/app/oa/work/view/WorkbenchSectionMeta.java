/*
 * Holds one workbench section's group id, display name and items; WorkbenchDataAdapter fills the
 * package-private fields.
 */
package com.pelvara.app.oa.work.view;

import com.pelvara.app.oa.work.model.OfficeAppItem;

import java.util.List;

public class WorkbenchSectionMeta {
    String groupId;
    String groupName;
    List<OfficeAppItem> items;

    public List<OfficeAppItem> getItems() {
        return items;
    }

    public String getGroupId() {
        return groupId;
    }
}

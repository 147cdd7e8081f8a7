/*
 * Permission-settings action for a folder. It launches DiskFolderSettingActivity for a result with
 * 205, carrying fromGroup and groupId through.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.DiskFolderSettingActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class SettingAccess extends BaseAccess implements IAccess {

    private boolean fromGroup;
    private String groupId;

    public SettingAccess(Context context, FolderModel target, boolean fromGroup, String groupId) {
        super(context, target, "设置权限");
        this.fromGroup = fromGroup;
        this.groupId = groupId;
    }

    @Override
    public void execute(Object object) {
        if (object instanceof FolderModel) {
            // The stored target is passed, not the argument. BaseAccess always calls
            // execute(target), so both are the same folder on the click path, and the constructor
            // guarantees a FolderModel.
            DiskFolderSettingActivity.runActivityForResult(context, (FolderModel) target, 205, fromGroup, groupId);
        }
    }
}

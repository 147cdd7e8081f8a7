package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

/**
 * The network disk opened at a project's root folder (type "3", level 1): the folder id that the
 * caller passes (the project's folderId), under the project's name.
 */
public class ProjectNetWorkDiskActivity extends NetWorkDiskActivity {

    public static void startDiskContent(Context context, String projectTitle, String projectName, long projectId,
                                        long ownerId, String memberIds) {
        FolderModel folder = new FolderModel();
        folder.id = projectTitle;
        folder.name = projectName;
        folder.type = "3";
        folder.level = 1;
        Intent intent = new Intent(context, ProjectNetWorkDiskActivity.class);
        intent.putExtra("bundle", folder);
        intent.putExtra(NetDiskModule.DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra("_from", "_from_project");
        intent.putExtra("project_id", String.valueOf(projectId));
        intent.putExtra("project_owner_id", ownerId);
        intent.putExtra("project_member_ids", memberIds);
        context.startActivity(intent);
    }
}

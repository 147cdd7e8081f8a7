package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.model.ProjectModel;

/**
 * The network disk opened at a project's root folder (type "3", level 1). The folder id is the
 * project's folderId when the project is the one loaded, else the project id.
 */
public class ProjectNetWorkDiskActivity extends NetWorkDiskActivity {

    public static void startDiskContent(Context context, String projectTitle, String projectName, long projectId,
                                        long ownerId, String memberIds) {
        FolderModel folder = new FolderModel();
        ProjectModel project = ProjectDataStore.getInstance().getProject();
        folder.id = project != null && project.id == projectId && project.folderId != null
                ? project.folderId : String.valueOf(projectId);
        folder.name = projectTitle == null || projectTitle.length() == 0 ? projectName : projectTitle;
        folder.type = "3";
        folder.level = 1;
        Intent intent = new Intent(context, ProjectNetWorkDiskActivity.class);
        intent.putExtra("bundle", folder);
        intent.putExtra("_from", "_from_project");
        intent.putExtra("project_id", String.valueOf(projectId));
        intent.putExtra("project_owner_id", ownerId);
        intent.putExtra("project_member_ids", memberIds);
        context.startActivity(intent);
    }
}

/*
 * Keeps one process-wide ProjectModel that screens share through a lazily created singleton.
 * setProject stores it, getProject reads it, and project-change events from EventBus trigger a
 * refetch that replaces it. release clears it, unregisters and drops the singleton so the next
 * getInstance starts fresh.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;

import de.greenrobot.event.EventBus;

public class ProjectDataStore {
    private static ProjectDataStore instance;
    /**
     * Static and set only while 0, so the first project stored wins. release() resets it to 0,
     * so the next project stored after a release is used by later refetches.
     */
    private static long currentProjectId;
    private ProjectModel project;

    /**
     * Creating the instance also registers it on EventBus, so the first getInstance call starts
     * event delivery.
     */
    public static ProjectDataStore getInstance() {
        if (instance == null) {
            instance = new ProjectDataStore();
        }
        return instance;
    }

    private ProjectDataStore() {
        EventBus.getDefault().register(this);
    }

    public void setProject(ProjectModel data) {
        if (null == data) {
            return;
        }
        if (0 == currentProjectId) {
            currentProjectId = data.id;
        }
        project = data;
    }

    public ProjectModel getProject() {
        if (null == project) {
            // A new empty model is returned each time and not stored, so changes to it are lost.
            return new ProjectModel();
        }
        return project;
    }

   /**
    * Only event types 11, 8, 7 and 6 trigger a reload; others are ignored.
    */
   public void onEventMainThread(OnProjectChangedEvent event) {
        if (event.type == 11
                || event.type == 8
                || event.type == 7
                || event.type == 6) {
            fetchProject(currentProjectId);
        }
    }

    public void release() {
        project = null;
        currentProjectId = 0;
        instance = null;
        // Unregistering here is needed because the next getInstance registers a new instance.
        EventBus.getDefault().unregister(this);
    }

    private void fetchProject(long projectId) {
        try {
            // A throwaway data source is built for each refetch; on failure the stored project is
            // left as it was.
            ProjectDataSourceImpl dataSource = new ProjectDataSourceImpl(projectId);
            dataSource.loadProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    project = data;
                }

                @Override
                public void onFailed(String errCode, String errMessage) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

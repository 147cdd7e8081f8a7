/*
 * Declares the view and presenter pair for project settings. Presenter takes project and member
 * ids for delete, restore and archive calls, and exposes members, managers, visibility, archive
 * state, permission and the project model for the View to read.
 */
package com.pelvara.app.oa.projects.polymer;

import com.pelvara.app.oa.projects.model.ProjectModel;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface ProjectSettingContract {
    interface View extends BaseView<Presenter> {
        /**
         * Receives the project id both as a long and as a String parameter.
         */
        void startArchivePage(long projectId, String projectId2);

        void initMemberData(long managerId, List<UserMeta> users);

        void finishSelf();

        void initViewByUserPermission(String permission, long managerId);
    }

    interface Presenter extends BasePresenter {
        void deleteProject(long ownerId);

        void setProjectId(long projectId);

        void restoreProject(long memberId);

        void archiveProject(long memberId);

        int getVisibleType();

        ArrayList<UserMeta> getMembers();

        ArrayList<UserMeta> getManagers();

        Long[] getMemberIds();

        boolean isArchived();

        /**
         * Returns permission as a long, while View.initViewByUserPermission takes it as a String,
         * so callers convert between the two.
         */
        long getPermission();

        ProjectModel getProject();
    }
}

/*
 * Declares the view and presenter pair for creating or editing a project, each typed against the
 * other through BaseView and BasePresenter. View methods receive values to display, such as member
 * ids, field values, owner, visibility, dates and type lists. Presenter takes names, field values
 * and a project id to load, and returns project and creator ids.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectForwardConfig;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;

import java.util.List;

public interface ProjectCreateContract {
    interface View extends BaseView<Presenter> {
        void setTitleName(String text, String actionText, String title);

        void setForwardData(ProjectForwardConfig config);

        void setProjectMember(List<Long> members);

        void setProjectFieldValue(ProjectFieldValue fieldValue);

        void setProjectTypeName(String typeName);

        void updateOwnerView(long ownerId, String ownerName);

        void updateVisibleView(int visibleType);

        void setProjectBgImg(String image, int imageNumber);

        /**
         * Takes endAt before startAt, the opposite order from ProjectContract.View.setDate, so
         * callers must match the arguments by position.
         */
        void setDateSwitch(long endAt, long startAt);

        void setAssociateView(RelateModel relateModel);

        void setChatGroup(long chatgroupId);

        void resetModeToNormal(long ownerId);

        void finishSelf();

        /**
         * Overloads finishSelf with a version that also receives a ProjectModel.
         */
        void finishSelf(ProjectModel projectModel);

        /**
         * Receives two separate ProjectTypeModel lists in one call.
         */
        void initAutoTypeView(List<ProjectTypeModel> typeModels, List<ProjectTypeModel> recommendTypeModels);

        void setCreatedAndUpdatedAt(long createdAt, long updatedAt);
    }

    interface Presenter extends BasePresenter {
        void setProjectName(@NonNull String projectName);

        void loadProject(long projectId);

        void updateFieldValue(long projectId, @NonNull String id);

        void saveFieldValue(long id, @NonNull String value);

        long getProjectId();

        void selectProjectType(String typeId);

        long getCreatorId();
    }
}

/*
 * Rebuilds a ProjectMemberController's member list when a project load finishes. onLoaded
 * dismisses any dialog, refills controller.members with leaders then participators, passes the
 * list to callback and posts a member-update event. onFailed only dismisses the dialog and shows a
 * toast, so callback is not called. controller and callback must be set before a load completes.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

class MemberReloadCallback implements ProjectDataSource.LoadDataCallback<ProjectModel> {
    ProjectMemberController controller;
    BaseActivity activity;
    Callback callback;

    @Override
    public void onLoaded(ProjectModel project) {
        if (activity != null) {
            activity.dismissDialog();
        }

        // The list is cleared even when project is null, so a null result leaves the controller
        // with an empty list rather than the old members.
        controller.members.clear();
        if (project != null) {
            if (project.leadersInfo!=null){
                controller.members.addAll(project.leadersInfo);
            }
            if (project.participatorsInfo!=null){
                controller.members.addAll(project.participatorsInfo);
            }
        }

        callback.onResult(controller.members);
        EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(controller.projectId)));
    }

    @Override
    public void onFailed(String code, String result) {
        if (activity != null) {
            activity.dismissDialog();
        }
        App.showToast(result);
    }
}

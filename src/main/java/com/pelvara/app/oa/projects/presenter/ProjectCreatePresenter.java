package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.CopyProjectActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.polymer.ProjectCreateContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter for the project create and detail screen. It holds the view until start() clears it,
 * and every callback checks isViewDetached() before touching the view.
 */
public class ProjectCreatePresenter implements ProjectCreateContract.Presenter {
    private ProjectCreateContract.View view;
    private ProjectDataSource dataSource;
    public ProjectCreatePresenter(@NonNull ProjectCreateContract.View view, @NonNull ProjectDataSource dataSource) {
        this.view=view;
        this.dataSource=dataSource;
    }

    /**
     * True once start() has nulled the view. Async callbacks use it to drop results that arrive
     * after that.
     */
    public boolean isViewDetached() {
        return view==null;
    }

    @Override
    public void start() {
        // Releases the data source and detaches the view, so any request still in flight stops at
        // the detach check in its callback. After this, methods that call view.showLoading() first
        // throw a NullPointerException, which their catch blocks only log.
        dataSource.release();
        view=null;
    }

    @Override
    public void setProjectName(String name) {
        try {
            view.showLoading();
            dataSource.createProject(name, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast("创建成功");
                    // Broadcasts a list change so project lists elsewhere reload and show the new
                    // project.
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    // Hands the created model back through finishSelf before the screen closes.
                    view.finishSelf(data);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateFieldValue(final long id,@NonNull String value) {
        try {
            view.showLoading();
            dataSource.updateProject(value, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    // Reloads the whole project from the server so the view shows the saved
                    // values. Then it posts both the list-level and the per-project change events.
                    loadProject(id);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    EventBus.getDefault().post(OnProjectChangedEvent.projectChanged(id));
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void saveFieldValue(final long id, @NonNull String value) {
        try {
            view.showLoading();
            dataSource.copyProject(value, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    // Requires the view to be a ProjectActivity. Passes the source project id plus
                    // the new copy's id and title.
                    CopyProjectActivity.startAction((ProjectActivity) view,String.valueOf(id),String.valueOf(data.id),data.title, 1);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    // Closes this screen only after the copy page has been started.
                    view.finishSelf();
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadProject(long id) {
        try {
            view.showLoading();
            dataSource.loadProject(id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    // bindProjectToView skips a null model, so the view keeps its previous
                    // content.
                    bindProjectToView(data);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Pushes every displayed field of the model into the view. A null model leaves the view
     * unchanged.
     */
    private void bindProjectToView(ProjectModel data){
        if (data==null) return;
        view.resetModeToNormal(data.userPermission);
        view.setTitleName(data.title,data.description,data.number);
        view.setDateSwitch(data.beginDate,data.dueDate);
        view.setProjectBgImg(data.bgSmallUrl,data.bgType);
        view.updateVisibleView(data.visible);
        view.updateOwnerView(data.ownerId,data.ownerTitle);
        view.setProjectTypeName(data.typeName);
        view.setCreatedAndUpdatedAt(data.createdAt,data.updatedAt);
        view.setProjectMember(collectMemberIds(data));
        view.setProjectFieldValue(data.getProjectFieldValue());
        view.setAssociateView(data.relate);
        view.setChatGroup(data.groupChatId);
        view.setForwardData(data.projectLinkConfigView);
    }

    /**
     * Leaders come first, then participators. Duplicates are kept and null arrays add nothing. For
     * example, leaders [1,2] and participators [2,3] give [1,2,2,3].
     */
    private List<Long> collectMemberIds(ProjectModel data){
        List<Long> list=new ArrayList<>();
        if (data.leaders!=null)
            list.addAll(Arrays.asList(data.leaders));
        if (data.participators!=null)
            list.addAll(Arrays.asList(data.participators));
        return list;
    }

    @Override
    public long getProjectId() {
        // Returns 0 when no project has been loaded.
        return dataSource.getProject()==null?0:dataSource.getProject().id;
    }

    @Override
    public long getCreatorId() {
        // Returns 0 when no project has been loaded.
        return dataSource.getProject()==null?0:dataSource.getProject().ownerId;
    }

    @Override
    public void selectProjectType(final String typeId) {
        // showLoading sits outside the try, so an exception here is not caught.
        view.showLoading();
        try {
            dataSource.loadProjectType(typeId, new ProjectDataSource.LoadDataCallback<ProjectTypeBean>() {
                @Override
                public void onLoaded(ProjectTypeBean data) {
                    // When data is null, this returns before dismissLoading, so the loading
                    // indicator stays visible.
                    if (data==null||isViewDetached()) return;
                    view.dismissLoading();
                    view.initAutoTypeView(data.halfCustomFields,data.fullCustomFields);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

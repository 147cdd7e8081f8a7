package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.polymer.ProjectContract;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Presenter for the project home screen. It caches the expense models fetched after a detail load
 * so the view can read them later through the getters.
 */
public class ProjectHomePresenter implements ProjectContract.Presenter {

    private ProjectContract.View view;
    private ProjectDataSource dataSource;
    private ProjectExpenseStaffModel expenseStaffModel;//员工数据
    private ProjectExpenseModel expenseModel;

    public ProjectHomePresenter(@NonNull ProjectContract.View view, @NonNull ProjectDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    @Override
    public void start() {
        dataSource.release();
        view = null;
    }

    @Override
    public void setProjectId(final long id) {
        try {
            // Requires the view to be a ProjectHomeActivity. A failed cast is caught below, which
            // hides the loading indicator if the view is still attached.
            ProjectHomeActivity activity = ((ProjectHomeActivity) view);
            dataSource.loadProjectDetail(activity, id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    showProjectDetails(data);
                    // Expense data is requested only when the user's permission allows it.
                    // Otherwise getExpenseModel and getExpenseStaffModel return whatever they held
                    // before, null on first load.
                    if (ProjectUtils.hasExpensePermission(data.userPermission)) {
                        loadMyExpense(id);
                        loadExpenseStaff(id);
                    }
                    // Customers are loaded after every successful detail load, whatever the
                    // permission.
                    setOwnerId(id);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    view.showToast(error);
                    // Only these error codes close the screen after the toast. Any other error
                    // keeps it open.
                    if("60000".equals(errorCode)||"60001".equals(errorCode)||"60026".equals(errorCode)){
                        view.finishSelf();
                    }
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
            // The exception may come after detach, so the view is checked before it is touched.
            if (!isViewDetached()){
                view.dismissLoading();
            }
        }
    }

    private void loadExpenseStaff(final long projectId) {
        try {
            dataSource.loadExpenseStaff(((ProjectHomeActivity) view), projectId, new ProjectDataSource.LoadDataCallback<ProjectExpenseStaffModel>() {
                @Override
                public void onLoaded(ProjectExpenseStaffModel data) {
                    if (isViewDetached()) return;
                    // The staff model is only stored for getExpenseStaffModel; nothing is shown
                    // here.
                    setExpenseStaffModel(data);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    private void loadMyExpense(long id) {
        try {
            dataSource.loadProjectExpense(((ProjectHomeActivity) view), id, new ProjectDataSource.LoadDataCallback<ProjectExpenseModel>() {
                @Override
                public void onLoaded(ProjectExpenseModel data) {
                    if (isViewDetached()) return;
                    // Stored before display so getExpenseModel returns the same data the view
                    // shows.
                    setExpenseModel(data);
                    view.setMyExpenseCostTxt(data.getAmountUseTotal(), data.getBudgetTotal());
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    /**
     * getExpenseStaffModel returns null until this has run once.
     */
    private void setExpenseStaffModel(ProjectExpenseStaffModel data) {
        expenseStaffModel = data;
    }

    @Override
    public ProjectExpenseStaffModel getExpenseStaffModel() {
        return expenseStaffModel;
    }

    private void setExpenseModel(ProjectExpenseModel data) {
        expenseModel = data;
    }

    @Override
    public ProjectExpenseModel getExpenseModel() {
        return expenseModel;
    }

    private void showProjectDetails(ProjectModel data) {
        //项目概况
        view.setTitle(data.title, data.ownerTitle);
        // The progress line chart is drawn only when the stat string parses as a JSON object.
        parseProcessStatData(data.taskProcessStat);
        view.setMyTaskCountTxt(String.valueOf(data.doingTasks), String.valueOf(data.doneTasks));
        view.setMyContractTxt(ProjectUtils.hasContractPermission(data.userPermission),
                String.valueOf(data.contractApproving), String.valueOf(data.contractApproved),
                String.valueOf(data.contractDone));
        //项目进度
        final TaskStat taskStat = data.taskStat;
        // Completion degree is set only when taskStat is present. Otherwise the view keeps its
        // earlier value.
        if(taskStat != null) view.setTaskCompleteDegress(taskStat.done, taskStat.todo);
        view.setDate(data.beginDate, data.dueDate);
        //我在此项目中的身份
        view.setViewByUserpermission(data.userPermission);
        view.refreshMenu(data.userPermission, data.attention);
        //多少人日
        view.setWorkloadTxt(data.regularTotal, data.overtimeTotal);
        //日志显示设置
        long curId = StringUtils.toLong(Account.getInstance().getUserId());
        // curId comes from the logged-in account and drives both the log button and the chat
        // module.
        boolean isLeader = ProjectUtils.isLeader(data, curId);
        view.isShowLogBtn(isLeader);
        //群聊存在时才会出现进群和聊天模块
        view.setBottomLayout(data.userPermission, data.groupChatId == 0 ? false : ProjectUtils.isLeaderOrParticipator(data, curId));
    }

    @Override
    public void setOwnerId(long id) {
        try {
            dataSource.loadCustomers(id, new ProjectDataSource.LoadDataCallback<List<GeneralModel>>() {
                @Override
                public void onLoaded(List<GeneralModel> results) {
                    if (isViewDetached()) return;
                    view.initCustomData(results);
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public void setProjectVisibility(long id) {
        try {
            dataSource.loadApprovals(id, new ProjectDataSource.LoadDataCallback<List<ApprovalListItem>>() {
                @Override
                public void onLoaded(List<ApprovalListItem> results) {
                    if (isViewDetached()) return;
                    // Only the first approval is shown. A null or empty list leaves the view
                    // untouched.
                    if (results != null && results.size() > 0) {
                        view.initApprovalData(results.get(0));
                    }
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public void setParentId(final long id) {
        try {
            // Uses the app-wide progress dialog rather than the view's loading indicator.
            App.showProgress(null);
            dataSource.toggleAttention(id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void onLoaded(ProjectModel data) {
                    if (isViewDetached()) return;
                    App.hideProgress();
                    view.refreshMenu(data.userPermission, data.attention);
                    // Attention status is part of project list items, so lists are told to reload.
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    // There is no detach check, because the app-wide progress must be hidden even
                    // after the view is gone.
                    App.hideProgress();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public void updateProjectStatus(long id, int page) {
        try {
            dataSource.loadPosts(id, page, new ProjectDataSource.LoadDataCallback<List<ProjectPost>>() {
                @Override
                public void onLoaded(List<ProjectPost> data) {
                    if (isViewDetached()) return;
                    view.showProjectNewsData(data);
                    // The refresh indicator is dismissed on both success and failure.
                    view.dismisRefresh();
                }

                @Override
                public void onFailed(String errorCode, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                    view.dismisRefresh();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public long getOwnerId() {
        // This and the next getters dereference getProject() without a null check. They throw a
        // NullPointerException if no project has been loaded yet.
        return dataSource.getProject().userPermission;
    }

    @Override
    public String getProjectName() {
        return dataSource.getProject().title;
    }

    @Override
    public long getParentId() {
        return dataSource.getProject().groupChatId;
    }

    @Override
    public String getProjectTitle() {
        return dataSource.getProject().folderId;
    }

    /**
     * Leaders come first, then participators, with duplicates kept. Returns an empty array when no
     * project is loaded.
     */
    @Override
    public Long[] getMemberIds() {
        ProjectModel project=dataSource.getProject();
        List<Long> list=new ArrayList<>();
        if (project!=null){
            if (project.leaders!=null)
                list.addAll(Arrays.asList(project.leaders));
            if (project.participators!=null)
                list.addAll(Arrays.asList(project.participators));
        }
        return list.toArray(new Long[list.size()]);
    }

    /**
     * Expects a JSON object with a "taskProcessStat" string and "begin" and "end" longs. Empty or
     * unparsable input returns without touching the chart.
     */
    private void parseProcessStatData(String data) {
        if (TextUtils.isEmpty(data)) return;
        JSONObject joProcessStatData = JSONUtils.parseJSONObject(data);
        if (joProcessStatData ==null) return;
        ArrayList<ProjectStatisticModel> result = new ArrayList<>();
        ProjectStatisticModel.parsingProcessData(result, JSONUtils.getString(joProcessStatData,"taskProcessStat"));
        long begin=JSONUtils.getLong(joProcessStatData,"begin");
        long end = JSONUtils.getLong(joProcessStatData,"end");
        view.setLineChartData(begin, end, result);
    }
}

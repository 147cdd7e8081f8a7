/*
 * Presents a task's detail screen. loadTask fetches the task through the data source, and
 * bindTaskDetail pushes its fields into the view. The edit methods write one field on the shared
 * dataSource.getTask() object and resend the whole object through updateTask, which on success
 * rebinds and posts an OnTaskChangedEvent on the default EventBus, and on failure reloads.
 * onActivityResult maps returned request codes either to a reload or to a field edit followed by
 * updateTask, and several server error codes lead to a reload or to closing the screen. start()
 * clears the data source and detaches the view.
 */
package com.pelvara.app.oa.projects.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.RelatedTaskModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.TasksContract;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailPresenter implements TasksContract.Presenter {

    /**
     * Tag passed to PelvaraLog.debug in each catch block below.
     */
    private String logTag = "TaskDetailPresenter";

    private TasksContract.View view;
    private TaskDataSource dataSource;

    public TaskDetailPresenter(@NonNull TasksContract.View view, @NonNull TaskDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    @Override
    public void loadTask(final String taskId) {

        try {
            // Returns before showLoading so no spinner is left that no callback would dismiss.
            if (isViewDetached()) {
                return;
            }
            view.showLoading();
            dataSource.loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {

                @Override
                public void onSuccess(TaskDetail data) {
                    // The callback may arrive after start() has nulled the view, so attachment is
                    // checked again.
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    bindTaskDetail(data);

                }

                @Override
                public void onError(String errCode, String errMsg) {
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    App.showToast(errMsg);
                    // Only the listed codes end the screen; any other code shows the toast and
                    // leaves the screen open.
                    if (TextUtils.equals(errCode, "40002") || TextUtils.equals(errCode, "40017")) {
                        view.finishSelf();
                    }

                    if (TextUtils.equals(errCode, "40012") || TextUtils.equals(errCode, "60005")
                            || TextUtils.equals(errCode, "60000") || TextUtils.equals(errCode, "60026")
                            || TextUtils.equals(errCode, "60001")) {
                        // Drops the locally stored detail for this id under type 103, the same
                        // value passed as the type in setTaskRemind, then sets the result and
                        // closes.
                        ActivitiesDetailManager.getInstance().deleteDetail(taskId, String.valueOf(103));//没权限
                        view.setResultData();
                        view.finishSelf();
                    }
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setTaskContent(final String taskId) {
        try {
            // Comments load without a loading indicator; on error the toast is shown even when the
            // view is detached.
            dataSource.loadComments(taskId, new TaskDataSource.LoadTasksCallback<List<Comment>>() {
                @Override
                public void onSuccess(List<Comment> data) {
                    if (isViewDetached()) {
                        return;
                    }
                    view.refreshComment(data);
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.showToast(errMsg);
                }
            });

        } catch (Exception e) {
            PelvaraLog.debug(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setTaskDueDate(final String taskId) {
        try {
            App.showProgress(null);
            // Calls refreshTask and on success posts a status event with the returned TaskDetail
            // attached; the view is not redrawn here.
            dataSource.refreshTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    App.hideProgress();
                    OnTaskChangedEvent statusEvent = OnTaskChangedEvent.taskStatusEvent(String.valueOf(dataSource.getTimestamp()), String.valueOf(dataSource.getTaskId()), taskId);
                    statusEvent.taskDetail = data;
                    EventBus.getDefault().post(statusEvent);
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.hideProgress();
                    App.showToast(errMsg);
                    // For codes 40014 and 40015 the detail is reloaded with loadTask, which
                    // rebinds the view when the load succeeds.
                    if (TextUtils.equals(errCode, "40014")
                            || TextUtils.equals(errCode, "40015")) {
                        loadTask(taskId);
                    }
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setTaskStartDate(String taskId) {
        try {
            App.showProgress(null);
            // On success the deleted event, carrying the returned detail, is posted before the
            // attachment check, so it goes out even when detached; only closing the screen needs
            // the view.
            dataSource.loadTaskDetail(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    App.hideProgress();
                    OnTaskChangedEvent taskDeletedEvent = OnTaskChangedEvent.taskDeletedEvent(String.valueOf(dataSource.getTimestamp()), dataSource.getTaskId() + "");
                    taskDeletedEvent.taskDetail = data;
                    EventBus.getDefault().post(taskDeletedEvent);
                    if (isViewDetached()) {
                        return;
                    }
                    view.finishSelf();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.hideProgress();
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateTaskDetail(String taskId, String content) {
        // Writes content into the task's dueDate before sending; the local object is changed even
        // if the request fails, and updateTask's error path then calls loadTask.
        this.dataSource.getTask().dueDate = content;
        updateTask(taskId);
    }

    @Override
    public void updateTaskTitle(@NonNull String taskId, @NonNull String content) {
        // Writes content into startDate, not title, then sends the whole task.
        this.dataSource.getTask().startDate = content;
        updateTask(taskId);
    }

    @Override
    public void setRelatedTasks(@NonNull String taskId, List<RelatedTaskModel> data) {
        this.dataSource.getTask().taskRelations = data;
        updateTask(taskId);
    }

    /**
     * Sends the whole current task object through createTask, so every earlier local edit on it
     * goes out together.
     */
    public void updateTask(@NonNull final String taskId) {
        try {
            dataSource.createTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {

                @Override
                public void onSuccess(TaskDetail data) {
                    // bindTaskDetail does its own detached and null checks, and the event below is
                    // posted in either case.
                    bindTaskDetail(data);
                    OnTaskChangedEvent taskChangedEvent = OnTaskChangedEvent.taskChangedEvent(String.valueOf(dataSource.getTimestamp()), dataSource.getTaskId() + "", taskId);
                    taskChangedEvent.taskDetail = data;
                    EventBus.getDefault().post(taskChangedEvent);
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.showToast(errMsg);
                    // A failed save triggers a fresh load so the screen is rebound from the loaded
                    // task.
                    loadTask(taskId);
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns early when detached or when given null; otherwise every view setter is called in
     * turn, and executeOtherTask runs last.
     */
    private void bindTaskDetail(TaskDetail taskDetail) {
        if (isViewDetached()) {
            return;
        }
        if (taskDetail == null) {
            return;
        }
        String typeTitle = "";
        // A non-zero getCreatorIdValue picks the parent title, else a non-zero getTaskIdValue
        // picks the project title, and if both are 0 the title stays empty; the object read in the
        // branch taken must be non-null.
        if (getCreatorIdValue() != 0) {
            typeTitle = taskDetail.parent.title;
        } else if (getTaskIdValue() != 0) {
            typeTitle = taskDetail.project.title;
        }

        String boradTitle = "";
        // The board is optional; a null board gives an empty board title.
        if (taskDetail.taskBoard != null) {
            boradTitle = taskDetail.taskBoard.title;
        }

        view.setTypeTitle(typeTitle, boradTitle);

        view.setTaskDetailTitle(taskDetail.title);

        view.setTaskDetailContent(taskDetail.content);

        view.setBtnStatus();

        view.refreshMenu();

        view.setTaskPriority(taskDetail.priority);

        // The file total counts stored images and new files, e.g. 3 attachments and 2 new files
        // give 5; a null array or list counts as 0.
        int attachmentCount = taskDetail.attachments == null ? 0 : taskDetail.attachments.length;
        int newAttachmentCount = taskDetail.newAttachments == null ? 0 : taskDetail.newAttachments.size();
        view.setTaskFile(attachmentCount + newAttachmentCount);

        view.setStartDate(taskDetail.startDate);

        view.setDueDate(taskDetail.dueDate);

        int size = 0;
        String customerTitle = null;
        String approvalTitle = null;
        // A title is passed only when exactly one customer is related; with several, customerTitle
        // stays null and only the size is shown, and with none the size is 0.
        if (taskDetail.relate != null && !taskDetail.relate.isEmpty("customer")) {
            List<AssociateData> data = taskDetail.relate.getData("customer");
            size = data.size();
            if (size == 1) {
                customerTitle = data.get(0).title;
            }
        }
        view.setRelateCustom(customerTitle, size);
        int approvalSize = 0;
        // Same rule as for customers: a title only for a single related approval.
        if (taskDetail.relate != null && !taskDetail.relate.isEmpty("approval")) {
            List<AssociateData> data = taskDetail.relate.getData("approval");
            approvalSize = data.size();
            if (approvalSize == 1) {
                approvalTitle = data.get(0).title;
            }
        }
        view.setRelateApproval(approvalTitle, approvalSize);

        view.setRelatedTask(taskDetail.taskRelations);

        // The remind count is sent as text, e.g. 4 becomes "4".
        view.setTaskRemind(String.valueOf(taskDetail.taskRemindCount));

        view.setPredictWorkload(taskDetail.predictWorkload);

        // likeCount is stored as a string and parsed with StringUtils.toLong; the liked flag comes
        // from TaskUtils checking the current user id against the task.
        view.like(TaskUtils.isLikedBy(taskDetail, Account.getInstance().getUserId()), StringUtils.toLong(taskDetail.likeCount));

        //子任务
        int tasksCount = taskDetail.children != null ? taskDetail.children.size() : 0;
        view.setSubTask(tasksCount, taskDetail.completedChildTask);

        // principalIds must be non-null here; its length is passed as the total principal count.
        view.setTaskPrincipal(taskDetail.completedPrincipalIdsInfo, taskDetail.uncompletedPrincipalIdsInfo, taskDetail.principalIds.length);

        view.setTaskScope(TaskUtils.buildScopeIdsString(taskDetail).toString());

        view.setCreateUser(taskDetail.getCreatedByName(), taskDetail.createdAt);

        view.setTaskAcceptor(taskDetail.createdByIdInfo);

        view.setTaskDetailAtScope(taskDetail.content, taskDetail.atScopeInfo, taskDetail.atGroupInfo);

        view.setReceiptRequired(taskDetail.receiptRequired, taskDetail.readReceiptInfo, taskDetail.unreadReceiptInfo);

        view.executeOtherTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 4098 only reloads the detail, while 4100 also reloads comments first; both use the id of
        // the task the data source holds.
        switch (requestCode) {
            case 4098://刷新详情
                loadTask(this.dataSource.getTask().id);
                break;

            case 4100://刷新评论、详情
                setTaskContent(this.dataSource.getTask().id);
                loadTask(this.dataSource.getTask().id);
                break;

            default:
                // The remaining codes read values from the result Intent, so a null Intent or an
                // unknown code does nothing.
                if (data != null) {
                    String resultStr;
                    switch (requestCode) {
                        case 4102://任务标题
                            resultStr = data.getStringExtra("request_text");
                            // Saves only when the editor reports is_edit; an empty title is
                            // rejected with a toast and the local title is left unchanged.
                            if (data.getBooleanExtra("is_edit", false)) {
                                if (TextUtils.isEmpty(resultStr)) {
                                    App.showToast("任务标题不能为空");
                                    return;
                                }
                                this.dataSource.getTask().title = resultStr;
                                updateTask(this.dataSource.getTask().id);
                            }
                            break;

                        case 4103://任务内容
                            resultStr = data.getStringExtra("request_text");
                            // Unlike the title, empty content is accepted and sent.
                            if (data.getBooleanExtra("is_edit", false)) {
                                this.dataSource.getTask().content = resultStr;
                                updateTask(this.dataSource.getTask().id);
                            }
                            break;
                        case 4104://紧急度
                            resultStr = data.getStringExtra("single_select_id_key");
                            // The selected id string is parsed into an int priority, e.g. "2"
                            // becomes 2.
                            this.dataSource.getTask().priority = StringUtils.toInt(resultStr);
                            updateTask(this.dataSource.getTask().id);
                            break;
                        case 4112://预计工时
                            resultStr = data.getStringExtra("request_text");
                            // The workload text is stored as entered, with no check, and then
                            // sent.
                            this.dataSource.getTask().predictWorkload = resultStr;
                            updateTask(this.dataSource.getTask().id);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public int getTaskStatus() {
        return this.dataSource.getTaskCount();
    }

    @Override
    public String getTaskTitle() {
        return this.dataSource.getTitle();
    }

    @Override
    public String getTaskContent() {
        return this.dataSource.getDescription();
    }

    @Override
    public String getTaskPrincipal() {
        return this.dataSource.getStatus();
    }

    @Override
    public int getTaskPriority() {
        return this.dataSource.getPosition();
    }

    @Override
    public long getTaskIdValue() {
        return this.dataSource.getTimestamp();
    }

    @Override
    public long getCreatorIdValue() {
        return this.dataSource.getTaskId();
    }

    @Override
    public TaskDetail getTaskDetail() {
        return this.dataSource.getTask();
    }

    @Override
    public void setTaskRemind(final String taskId) {
        // Passes whether the current user already likes the task, the task id and the type 103 to
        // LikeUtils.postLike; the outcome arrives in onLikeResult.
        LikeUtils.postLike(App.getCurrentActivity(), TaskUtils.isLikedBy(dataSource.getTask(), Account.getInstance().getUserId()), taskId, Integer.toString(103), new LikeUtils.LikeActionCallBack() {
            @Override
            public void onLikeResult(String msg, boolean like) {
                if (isViewDetached()) {
                    return;
                }
                // Adjusts the shown count locally and never below 0, e.g. 5 becomes 6 on like, and
                // 0 stays 0 on unlike.
                long likeCount = StringUtils.toLong(dataSource.getTask().likeCount);
                if (like) {
                    likeCount += 1;
                } else {
                    if (likeCount > 0) {
                        likeCount -= 1;
                    }
                }
                view.like(like, likeCount);
                App.showToast(like ? R.string.like_success : R.string.unliked);
                // After the toast and event, loadTask reloads the detail so the view is rebound
                // from the loaded task.
                EventBus.getDefault().post(new CommentAndLikeActionEvent(-1));
                //刷新详情
                loadTask(taskId);
            }
        });
    }

    @Override
    public Long[] getTaskMemberIds() {

        return this.dataSource.getChildIds();
    }

    @Override
    public ArrayList<BasicDetailModel.Liker> getLikers() {
        return this.dataSource.getTask().likeList;
    }

    @Override
    public void setPredictWorkload(String taskId) {
        String[] members;
        // Without a task or principal list the members array is empty; otherwise each principal id
        // is turned into its string form in the same order.
        if (dataSource.getTask() != null && dataSource.getTask().principalIds != null) {
            members = new String[dataSource.getTask().principalIds.length];
            try {
                for (int i = 0; i < members.length; i++) {
                    members[i] = String.valueOf(dataSource.getTask().principalIds[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            members = new String[0];
        }
        CollectionUtil.collectTask(App.getCurrentActivity(), null, taskId, dataSource.getTask().createdById, dataSource.getTask().title, members, dataSource.getTask().dueDate);
    }

    @Override
    public String getTaskScope() {
        return this.dataSource.getTask().status;
    }

    @Override
    public boolean isLiked() {
        return TaskUtils.isCompletedByCurrentUser(dataSource.getTask());
    }

    @Override
    public void refreshTask() {
        // Redraws from the data source's current task without any network call; nothing happens if
        // detached or the task is null.
        bindTaskDetail(dataSource.getTask());
    }

    public boolean isViewDetached() {

        return this.view == null;
    }

    @Override
    public void start() {
        // Clears the data source, then detaches; later loads return early and pending callbacks
        // skip their view work.
        dataSource.clear();
        this.view = null;
    }
}

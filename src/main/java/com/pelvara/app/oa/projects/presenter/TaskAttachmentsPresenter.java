/*
 * Manages a task's attachments. Images are the String array attachments and files are the
 * CommonFileModel list newAttachments, both on the task object that dataSource.getTask() returns.
 * loadAttachments loads the task and redraws the view from that object. The add methods write into
 * the same object and then call saveAttachments, which sends it with createTask and, on success,
 * redraws and posts an OnTaskChangedEvent on the default EventBus. start() clears the data source
 * and nulls the view, after which redraws are skipped.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.TaskAttachmentsContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务附件Presenter
 */
public class TaskAttachmentsPresenter implements TaskAttachmentsContract.Presenter {

    /**
     * Null means detached; only start() sets it to null and nothing reattaches it.
     */
    private TaskAttachmentsContract.View view;

    private TaskDataSource dataSource;

    public TaskAttachmentsPresenter(@NonNull TaskAttachmentsContract.View view, @NonNull TaskDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    @Override
    public void loadAttachments(@NonNull String taskId) {
        try {
            if (isViewDetached()) {
                return;
            }
            view.showLoading();
            dataSource.loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {

                @Override
                public void onSuccess(TaskDetail data) {
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    // refreshView ignores the callback's data and reads the data source's current
                    // task instead.
                    refreshView();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Progress uses the global App dialog rather than the view, so it shows and hides even when
     * detached; only refreshView checks attachment.
     */
    public void saveAttachments(@NonNull final String taskId) {
        try {
            App.showProgress(null);
            dataSource.createTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {

                @Override
                public void onSuccess(TaskDetail data) {
                    App.hideProgress();
                    refreshView();
                    // The event carries getTimestamp(), getTaskId() and the passed taskId as
                    // strings, in that order; the + "" turns the numeric id into text.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(dataSource.getTimestamp()), dataSource.getTaskId() + "", taskId));
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.hideProgress();
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            PelvaraLog.debug("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addFiles(@NonNull String taskId, List<CommonFileModel> images) {
        // Replaces the whole file list rather than appending; a null list is later turned into an
        // empty one by getFiles.
        this.dataSource.getTask().newAttachments = images;
        saveAttachments(taskId);
    }

    @Override
    public void addImages(@NonNull String taskId, String[] images) {
        // Replaces the whole image array; null is allowed and counts as zero images in
        // refreshView.
        this.dataSource.getTask().attachments = images;
        saveAttachments(taskId);
    }

    @Override
    public void addFile(@NonNull String taskId, CommonFileModel file) {
        // addAttachment decides whether the file is accepted; only then is the task saved,
        // otherwise a format-error toast is shown and nothing is sent.
        if (this.dataSource.addAttachment(taskId, file)) {
            saveAttachments(taskId);
        } else {
            App.showToast("附件格式有误!");
        }
    }

    public void refreshView() {
        if (isViewDetached()) {
            return;
        }
        // The add button gets getFileCount, the data source's task count, not the number of
        // attachments shown.
        view.showAddFileBtn(getFileCount());
        view.setImages(getImages());
        view.setFiles(getFiles());
        //看附件数量，决定是否显示空布局
        int count = getFiles().size();
        // The empty-state count is files plus images, e.g. 2 files and a 3-image array give 5; a
        // null image array adds 0.
        count = getImages() != null ? count + getImages().length : count;
        view.showEmpty(count);
    }

    @Override
    public List<CommonFileModel> getFiles() {
        // Stores an empty list back on the task when it is null, so refreshView and other callers
        // never get null here.
        if (this.dataSource.getTask().newAttachments == null) {
            this.dataSource.getTask().newAttachments = new ArrayList<>();
        }
        return this.dataSource.getTask().newAttachments;
    }

    @Override
    public String[] getImages() {
        // May return null; refreshView checks for that before reading the length.
        return this.dataSource.getTask().attachments;
    }

    @Override
    public int getFileCount() {
        return this.dataSource.getTaskCount();
    }

    public boolean isViewDetached() {
        return this.view == null;
    }

    @Override
    public void start() {
        dataSource.clear();
        this.view = null;
    }
}

/*
 * Contract for task data. Asynchronous load, create, delete, refresh and comment requests report
 * back through LoadTasksCallback, and the getters expose the task the source currently holds.
 * createTask can also throw, so callers must handle that exception.
 */
package com.pelvara.app.oa.projects.data;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 任务相关数据源
 */

public interface TaskDataSource {
    int getPosition();

    String getLabelAt(int position);

    long getTimestamp();

    /**
     * 加载任务
     */
    void loadTaskDetail(@NonNull String taskId, @NonNull LoadTasksCallback<TaskDetail> dataCallback);

    /**
     * 创建任务
     */
    void createTask(@NonNull String title, @NonNull final LoadTasksCallback<TaskDetail> dataCallback) throws Exception;


    /**
     * 删除任务
     */
    void deleteTask(@NonNull String taskId, @NonNull final LoadTasksCallback dataCallback);

    /**
     * 加载任务评论
     */
    void loadComments(@NonNull String taskId, @NonNull final LoadTasksCallback<List<Comment>> dataCallback);

    /**
     * 加载任务
     */
    void loadTask(@NonNull String taskId, @NonNull final LoadTasksCallback<TaskDetail> dataCallback);

    /**
     * 刷新任务
     */
    void refreshTask(@NonNull String taskId, @NonNull final LoadTasksCallback<TaskDetail> dataCallback);

    /**
     * 添加附件
     * @return true:正常添加， false：fail
     */
    boolean addAttachment(@NonNull String taskId, CommonFileModel attachment);

    TaskDetail getTask();

    String getTitle();

    String getStatus();

    String getDescription();

    long getTaskId();

    Long[] getChildIds();

    int getTaskCount();

    void clear();

    /**
     * Result channel for asynchronous calls: onSuccess receives the value, and onError receives a
     * code and a message string.
     */
    interface LoadTasksCallback<T> {
        void onSuccess(T result);
        void onError(String code, String result);
    }
}

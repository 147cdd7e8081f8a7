/*
 * Declares the asynchronous project-data contract for the project screens: loads, mutations,
 * listings and expense lookups. Every method reports through a LoadDataCallback, and callers keep
 * one instance, read its cached project with getProject and call release when done.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;

import java.util.List;

public interface ProjectDataSource {
    /**
     * Receives exactly one of onLoaded or onFailed per completed request; an implementation may
     * also return early and invoke neither.
     */
    interface LoadDataCallback<T> {
        void onLoaded(T data);
        /**
         * errCode and errMessage come straight from the network layer's error callback or HTTP
         * result.
         */
        void onFailed(String errCode, String errMessage);
    }

    void loadProjectDetail(@NonNull Context context, long projectId, LoadDataCallback<ProjectModel> callback);
    void loadProject(long projectId, LoadDataCallback<ProjectModel> callback);
    void deleteProject(long projectId, LoadDataCallback<ProjectModel> callback);
    void archiveProject(long projectId, LoadDataCallback<ProjectModel> callback);
    void unarchiveProject(long projectId, LoadDataCallback<ProjectModel> callback);
    void loadCustomers(long projectId, LoadDataCallback<List<GeneralModel>> callback);
    void loadApprovals(long projectId, LoadDataCallback<List<ApprovalListItem>> callback);
    void toggleAttention(long projectId, LoadDataCallback<ProjectModel> callback);
    void loadPosts(long projectId, int offset, LoadDataCallback<List<ProjectPost>> callback);
    void createProject(@NonNull String data, LoadDataCallback<ProjectModel> callback);
    void updateProject(@NonNull String data, LoadDataCallback<ProjectModel> callback);
    void copyProject(@NonNull String data, LoadDataCallback<ProjectModel> callback);
    void loadProjectType(@NonNull String id, LoadDataCallback<ProjectTypeBean> callback);

    void loadProjectExpense(@NonNull Context context, long projectId, LoadDataCallback<ProjectExpenseModel> callback);
    void loadExpenseStaff(@NonNull Context context, long projectId, LoadDataCallback<ProjectExpenseStaffModel> callback);


    /**
     * Returns whatever model the implementation currently caches, which may be null.
     */
    ProjectModel getProject();
    /**
     * Ends the instance's use: pending work is dropped and cached state cleared, so no callback
     * should be expected afterwards.
     */
    void release();
}

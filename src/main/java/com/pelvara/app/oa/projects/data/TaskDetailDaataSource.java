/*
 * Holds a single TaskDetail and serves it through the TaskDataSource interface, using
 * PelvaraRestClient requests that either replace the held task or just pass results on to a
 * LoadTasksCallback. The constructor seeds only the id. loadTask overwrites the whole object, and
 * refreshTask swaps it in only when the server returns data. refreshTask and createTask act only
 * when the given id matches the held task's id; otherwise they return without calling the
 * callback. clear() cancels requests tagged with this instance and nulls the task. After that, the
 * getters return defaults and getTask() hands back a fresh empty TaskDetail.
 */
package com.pelvara.app.oa.projects.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailDaataSource implements TaskDataSource {
    /**
     * Starts as an empty TaskDetail carrying only the id. It is replaced by loadTask and
     * refreshTask and set to null by clear().
     */
    private TaskDetail task = new TaskDetail();

    public TaskDetailDaataSource(String taskId) {
        task.id = taskId;
    }

    @Override
    public void loadTask(String taskId, final LoadTasksCallback<TaskDetail> callback) {
        // The request is tagged with this instance so clear() can cancel it. The taskId argument
        // is used rather than task.id, and the response replaces the held task with no null check.
        PelvaraRestClient.get(this, "project/projects/tasks/" + taskId, null, new WbgResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onSuccess(WbgResponse<TaskDetail> data) {
                task = data.data;
                callback.onSuccess(task);
            }

            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }
        });
    }

    @Override
    public void loadComments(final String taskId, final LoadTasksCallback<List<Comment>> callback) {
        // The cache key joins the path, the object type and the task id, so cached comment lists
        // of different tasks stay separate.
        Map<String, String> params = new HashMap<>(2);
        params.put("objectType", String.valueOf(103));
        params.put("objectId", taskId);

        ((GetRequest) PelvaraRestClient.getRequest("comments/list/withLog")
                .addParams(params)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .setCacheKey("comments/list/withLog" + String.valueOf(103) + taskId)
                .enqueue(new WbgResponseCallback<WbgResponse<List<Comment>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<Comment>> data) {
                        callback.onSuccess(data.data);
                    }

                    @Override
                    public void onError(String code, String error) {
                        callback.onError(code, error);
                    }
                });
    }

    @Override
    public void refreshTask(String taskId, final LoadTasksCallback<TaskDetail> callback) {
        // A cleared source or a different id makes this a silent no-op, and the callback is never
        // called.
        if (task == null || !TextUtils.equals(taskId, task.id)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A flag of -1 derived from the user's permission also ends the call without sending
            // anything or calling the callback.
            int orientation = TaskUtils.getOrientationFlag(task.getUserPermission());
            if (orientation == -1) {
                return;
            }
            jsonObject.put("action", String.valueOf(orientation));
            jsonObject.put("taskId", task.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/tasks/status")
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> data) {
                        // An empty response keeps the previous task, so the callback receives the
                        // held task either way.
                        if (data.data != null) {
                            task = data.data;
                        }
                        callback.onSuccess(task);
                    }

                    @Override
                    public void onError(String code, String error) {
                        callback.onError(code, error);
                    }
                });
    }

    @Override
    public void loadTaskDetail(String taskId, final LoadTasksCallback<TaskDetail> callback) {
        // Sends the id to the tasks/delete endpoint. On success the callback receives the held
        // task unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/tasks/delete")
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse data) {
                        callback.onSuccess(task);

                    }

                    @Override
                    public void onError(String code, String error) {
                        callback.onError(code, error);
                    }
                });
    }

    @Override
    public void createTask(String taskId, final LoadTasksCallback<TaskDetail> callback) {
        if (task == null || !TextUtils.equals(taskId, task.id)) {
            return;
        }
        // The held object, with whatever edits callers made through getTask(), is passed as it
        // stands to ProjectNetHelper.editTask.
        ProjectNetHelper.editTask(task, callback);
    }

    @Override
    public void deleteTask(@NonNull String taskId, @NonNull final LoadTasksCallback callback) {
        // The raw taskId string is sent as the JSON body without wrapping, and the callback
        // receives the response's data untyped.
        PelvaraRestClient.putRequest("project/tasks/child/move")
                .setJsonBody(taskId)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onError(String code, String error) {
                        callback.onError(code, error);
                    }

                    @Override
                    public void onSuccess(WbgResponse data) {
                        callback.onSuccess(data.data);
                    }
                });
    }

    @Override
    public TaskDetail getTask() {
        // Recreates an empty task after clear() so callers never receive null.
        if (task == null) {
            task = new TaskDetail();
        }
        return task;
    }

    @Override
    public int getTaskCount() {
        // Returns the task's user-permission value, or 0 when cleared.
        return task != null ? task.getUserPermission() : 0;
    }

    @Override
    public long getTimestamp() {
        // Returns the task's projectId, or 0 when cleared. getChildIds relies on that 0.
        return task != null ? task.projectId : 0;
    }

    @Override
    public long getTaskId() {
        // Returns 0 with no task or no parent; otherwise the parent's string id is converted by
        // StringUtils.toLong.
        return (task == null || task.parent == null) ? 0 : StringUtils.toLong(task.parent.id);
    }

    @Override
    public String getTitle() {
        return task != null ? task.title : "";
    }

    @Override
    public String getStatus() {
        return task != null ? task.predictWorkload : "";
    }

    @Override
    public String getDescription() {
        return task != null ? task.content : "";
    }

    @Override
    public int getPosition() {
        return task != null ? task.priority : 0;
    }

    @Override
    public Long[] getChildIds() {
        List<Long> ids = new ArrayList<>();
        // A non-zero getTimestamp() also implies task is non-null. Participators come first and
        // then leaders, with duplicates kept: participators [1,2] and leaders [2] give [1,2,2].
        // With no project the result is an empty array.
        if (getTimestamp() != 0 && task.project != null) {
            if (task.project.participators != null && task.project.participators.length > 0) {
                ids.addAll(Arrays.asList(task.project.participators));
            }
            if (task.project.leaders != null && task.project.leaders.length > 0) {
                ids.addAll(Arrays.asList(task.project.leaders));
            }
        }
        return ids.toArray(new Long[ids.size()]);
    }

    @Override
    public String getLabelAt(int position) {
        // An out-of-range position, missing children or a null child all yield null.
        if (task == null || task.children == null || position < 0 ||
                position >= task.children.size()) return null;
        TaskDetail taskDetail = task.children.get(position);
        if (taskDetail != null) {
            return taskDetail.id;
        }
        return null;
    }

    @Override
    public boolean addAttachment(@NonNull String taskId, CommonFileModel file) {
        // Returns false when the ids differ or there are no new attachments. The loop keeps the
        // last matching index, so for ids [a,b,a] and file a, only index 2 is removed and true is
        // returned.
        if (task != null && TextUtils.equals(taskId, task.id) && task.newAttachments != null &&
                task.newAttachments.size() > 0) {
            int index = -1;
            for (int i = 0; i < task.newAttachments.size(); i++) {
                if (file.id.equals(task.newAttachments.get(i).id)) {
                    index = i;
                }
            }
            if (index != -1) {
                task.newAttachments.remove(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        // Only requests tagged with this instance are cancelled; in this class that is loadTask's.
        PelvaraRestClient.cancelRequests(this);
        task = null;
    }
}

/*
 * Static helpers for the project REST endpoints. URL builders put a project id into relative paths
 * under project/, one call edits a task, and another checks whether the current user is on the
 * contacts blacklist. Both network calls are enqueued through PelvaraRestClient and report their
 * results through a TaskDataSource.LoadTasksCallback.
 */
package com.pelvara.app.oa.projects.net;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectNetHelper {

    /**
     * The private constructor keeps this class a holder of static members only.
     */
    private ProjectNetHelper() {

    }

    public static String getNewsActivityUrl(long projectId) {
        return "project/" + String.format("projects/%d/newsActivity", projectId);
    }

    public static String getNewsLogUrl(long projectId) {
        return "project/" + String.format("projects/%d/newsLog", projectId);
    }

    /**
     * With projectId 42 this gives project/projects/42/tasks/-1, and the trailing -1 is sent
     * exactly as written.
     */
    public static String getTasksUrl(long projectId) {
        return "project/" + String.format("projects/%d/tasks/-1", projectId);
    }

    public static String getAllTasksUrl(long projectId) {
        return "project/" + String.format("projects/%d/all/tasks", projectId);
    }

    public static String getStatisticTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/statistic/task", projectId);
    }

    public static String getMemberTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/member/task", projectId);
    }

    public static String getProcessTaskUrl(long projectId) {
        return "project/" + String.format("projects/%d/process/task", projectId);
    }

    /**
     * A null task returns without calling the callback. Otherwise the body is an object with
     * taskId and task, where task is a copy made by a JSON round trip so that rewriting the
     * attachment URLs leaves the caller's object unchanged. On success the callback receives
     * response.data.
     */
    public static void editTask(TaskDetail task, final TaskDataSource.LoadTasksCallback<TaskDetail> callback) {
        if (task == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", task.id);
            TaskDetail taskCopy = Convert.fromJson(Convert.toJson(task), TaskDetail.class);
            if (task.attachments != null) {
                String[] attachments = new String[task.attachments.length];
                for (int i = 0; i < attachments.length; i++) {
                    // convert each attachment before upload
                    attachments[i] = ImageUtil.toTypedUrl(task.attachments[i], ImageUtil.ImageType.IMAGE_ORIGINAL);
                }
                taskCopy.attachments = attachments;
            }
            jsonObject.put("task", new JSONObject(Convert.toJson(taskCopy)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/tasks/edit")
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String error, String message) {
                        callback.onError(error, message);
                    }
                });
    }

    /**
     * Maps the response's result field onto inBlackList.
     */
    public static class BlackListResult {
        @SerializedName("result")
        public boolean inBlackList;
    }

    /**
     * The path uses the signed-in account's user id, and a response with no data is passed to the
     * callback as false.
     */
    public static void checkInBlackList(Context context, final TaskDataSource.LoadTasksCallback<Boolean> callback) {
        final Account currentUser = Account.getInstance();
        PelvaraRestClient.get(context, "contacts/blacklist/exist/" + currentUser.getUserId(), null,
                new WbgResponseCallback<WbgResponse<BlackListResult>>() {
                    @Override
                    public void onSuccess(WbgResponse<BlackListResult> response) {
                        callback.onSuccess(response.data == null ? false : response.data.inBlackList);
                    }
                });
    }
}

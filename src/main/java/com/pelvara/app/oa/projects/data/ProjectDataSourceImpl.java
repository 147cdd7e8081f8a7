/*
 * Implements the project data source over PelvaraRestClient, turning each call into one HTTP
 * request and passing its outcome to the caller's callback. A single cached ProjectModel is shared
 * across methods: the constructor seeds it with just an id, loadProject replaces it,
 * loadProjectDetail and toggleAttention mutate it in place, and delete, archive, unarchive and
 * update hand it back unchanged. Several methods check that this cached model exists and matches
 * the requested id before sending anything, so release, which nulls it, makes later calls and late
 * responses do nothing. Post pages accumulate in a shared list that loadPosts clears on refresh.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDataSourceImpl implements ProjectDataSource {

    /**
     * Null when constructed with id 0 or after release; any guarded method then returns without
     * calling its callback.
     */
    private ProjectModel project;
    /**
     * Grows by one page per non-refresh loadPosts; its size is the offset for the next page.
     */
    private List<ProjectPost> posts = new ArrayList<>();
    private	List<GeneralModel> customers = new ArrayList<>();
    /**
     * Set on every loadPosts call; each request captures its own copy, so overlapping calls don't
     * mix up clearing.
     */
    private boolean refreshing = false;
    private ProjectTypeBean projectType;

    /**
     * A projectId of 0 leaves project null, so loadProjectDetail, loadCustomers and
     * toggleAttention silently do nothing until loadProject fills it.
     */
    public ProjectDataSourceImpl(long projectId) {
        //这个id是用来在加载项目详情时，判断是否异步返回的项目是否被释放
        if (0 != projectId){
            project = new ProjectModel();
            project.id = projectId;
        }
    }

    @Override
    public void loadProjectDetail(@NonNull Context context, long projectId, LoadDataCallback<ProjectModel> callback) {
        // Rejects both a released source and a call for a different project than the one this
        // instance was built for, without calling back.
        if(project == null || projectId != project.id)
            return;
        Map<String,String> map = new HashMap<String,String>();
        map.put("projectId", String.valueOf(projectId));

        // Parses the raw JSON by hand instead of through a typed response, and writes field by
        // field into the existing project object rather than replacing it.
        PelvaraRestClient.get(context, "project/projects/v2.2/" + projectId, map, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errorMessage, JSONObject jsonObject, JSONArray jsonArray, String errorCode) {
                if (jsonObject != null){

                    // release may have run while the request was in flight; in that case the
                    // response is dropped and no callback fires.
                    if(project == null)
                        return;

                    project.userPermission = JSONUtils.getLong(jsonObject, "userPermission");
                    project.title = JSONUtils.getString(jsonObject, "title");
                    project.ownerTitle = JSONUtils.getString(jsonObject, "ownerTitle");
                    project.ownerId = JSONUtils.getLong(jsonObject, "ownerId");
                    project.beginDate = JSONUtils.getLong(jsonObject, "beginDate");
                    project.dueDate = JSONUtils.getLong(jsonObject, "dueDate");
                    project.groupChatId = JSONUtils.getLong(jsonObject, "groupChatId");
                    project.attention = JSONUtils.getBoolean(jsonObject, "attention");
                    project.folderId = JSONUtils.getString(jsonObject, "folderId");
                    project.doingTasks = JSONUtils.getInteger(jsonObject, "doingTasks");
                    project.doneTasks = JSONUtils.getInteger(jsonObject, "doneTasks");
                    project.regularTotal = JSONUtils.getString(jsonObject, "regularTotal");
                    project.overtimeTotal = JSONUtils.getString(jsonObject, "overtimeTotal");

                    // leaders
                    List<Long> leaders = new ArrayList<Long>();
                    // Any element that getLong can't read is logged and skipped. For example, [3,
                    // "x", 5] yields leaders {3, 5}, and a missing or empty array gives an empty,
                    // non-null array.
                    JSONArray jsonArray1 = JSONUtils.getJSONArray(jsonObject, "leaders");
                    if (null != jsonArray1 && jsonArray1.length() >0) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            try {
                                leaders.add(jsonArray1.getLong(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // toArray fills the presized array, so leaders always matches the parsed
                    // count.
                    Long[] leads = new Long[leaders.size()];
                    project.leaders = leaders.toArray(leads);
                    // participators
                    List<Long> participators = new ArrayList<Long>();
                    JSONArray jsonArray2 = JSONUtils.getJSONArray(jsonObject, "participators");
                    if (null != jsonArray2 && jsonArray2.length() > 0) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            try {
                                participators.add(jsonArray2.getLong(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Long[] partis = new Long[participators.size()];
                    project.participators = participators.toArray(partis);
                    // taskStat
                    TaskStat taskStat = new TaskStat();
                    JSONObject jsonParam = JSONUtils.getJSONObject(jsonObject, "taskStat");
                    taskStat.done = JSONUtils.getInteger(jsonParam, "done");
                    taskStat.todo = JSONUtils.getInteger(jsonParam, "todo");
                    project.taskStat = taskStat;
                    // contractStat
                    JSONObject jsonParam2 = JSONUtils.getJSONObject(jsonObject, "contractStat");
                    project.contractApproving = JSONUtils.getInteger(jsonParam2, "approving");
                    project.contractApproved = JSONUtils.getInteger(jsonParam2, "approved");
                    project.contractDone = JSONUtils.getInteger(jsonParam2, "done");
                    project.taskProcessStat = JSONUtils.getString(jsonObject, "taskProcessStat");

                    // Hands back the same cached instance the caller may already hold, now updated
                    // in place.
                    callback.onLoaded(project);
                } else {
                    callback.onFailed(errorCode,errorMessage);
                }
            }
        });
    }

    /**
     * Unlike loadProjectDetail this has no guard and replaces the cached project outright with the
     * server's model; if the response has no data, project becomes null and the guarded methods
     * stop working.
     */
    @Override
    public void loadProject(long projectId, final LoadDataCallback<ProjectModel> callback) {
        PelvaraRestClient.getRequest("project/projects/" + projectId)
                .addParam("projectId", String.valueOf(projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {

                project = response.data;
                callback.onLoaded(project);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public void deleteProject(long projectId, final LoadDataCallback<ProjectModel> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("id",String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/delete")
                .setJsonBody(param.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onLoaded(project);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public void archiveProject(long projectId, LoadDataCallback<ProjectModel> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/archive")
                .setJsonBody(param.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onLoaded(project);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    // 项目取消归档
    @Override
    public void unarchiveProject(long projectId, final LoadDataCallback<ProjectModel> callback) {
        JSONObject param = new JSONObject();
        // An id of 0 returns before any request and without calling either callback method.
        if(projectId == 0)
            return;
        // Unlike deleteProject and archiveProject, the id goes out as a JSON number.
        JsonHelp.putLong(param, "id", projectId);
        PelvaraRestClient.putRequest("project/projects/unarchive")
                .setJsonBody(param.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onLoaded(project);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Guarded like loadProjectDetail. The request is tagged with this instance so release can
     * cancel it.
     */
    @Override
    public void loadCustomers(long projectId, LoadDataCallback<List<GeneralModel>> callback) {
        if(project == null || projectId != project.id)
            return;

        Map<String,String> map = new HashMap<>();
        map.put("projectId", String.valueOf(projectId));

        ((GetRequest) PelvaraRestClient.getRequest("project/projects/customer/" + projectId).setTag(this))
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<GeneralModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<GeneralModel>> response){
                WbgListModel<GeneralModel> model = response.data;
                // customers is null after release; it is recreated so a late response still has a
                // list to fill.
                if (customers == null)
                    customers = new ArrayList<>();

                // When the response has no items, the previous list is kept and returned as is
                // rather than cleared.
                if (model != null && model.items !=  null) {
                    customers.clear();
                    customers.addAll(model.items);
                }
                callback.onLoaded(customers);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Builds the URL and parameters from the cached project's id, not from the projectId argument,
     * so project must be non-null here. offset 0 and limit 1 ask for just the first approval.
     */
    @Override
    public void loadApprovals(long projectId, LoadDataCallback<List<ApprovalListItem>> callback) {

        PelvaraRestClient.getRequest("project/projects/approval/" + project.id)
                .setTag(this)
                .addParam("projectId", String.valueOf(project.id))
                .addParam("offset", String.valueOf(0))
                .addParam("limit", String.valueOf(1))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> response){
                WbgListModel<ApprovalListItem> model = response.data;
                callback.onLoaded(model.items);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public void toggleAttention(long projectId, final LoadDataCallback<ProjectModel> callback){
        if(project == null || projectId != project.id){
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("id",projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: attention true calls defocus and success sets it false; attention false calls
        // focus and success sets it true.
        PelvaraRestClient.putRequest(project.attention ? "project/projects/defocus" : "project/projects/focus")
                .setJsonBody(param.toString())
                .enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                // A release before the response leaves project null, so the flag is not flipped
                // but the callback still fires with null.
                if (project != null) {
                    project.attention = !project.attention;
                }
                callback.onLoaded(project);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public void loadPosts(long projectId, int offset, final LoadDataCallback<List<ProjectPost>> callback) {
        refreshing = offset == 0;
        // Copied into a final local so the callback uses this call's mode even if a later call
        // changes refreshing first.
        final boolean isRefresh = refreshing;

        PelvaraRestClient.getRequest(ProjectNetHelper.getNewsActivityUrl(projectId))
                .addParam("projectId", String.valueOf(projectId))
                .addParam("type",String.valueOf(0))
                .addParam("offset", String.valueOf(isRefresh ? offset : posts.size()))
                .addParam("limit", String.valueOf(50))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectPost>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectPost>> response){
                WbgListModel<ProjectPost> model = response.data;
                // Recreates the list if release nulled it while the request was pending.
                if (posts == null) {
                    posts = new ArrayList<>();
                }
                // Clearing happens only once the response is in, so the old posts stay on screen
                // until the refresh succeeds.
                if (isRefresh) {
                    posts.clear();
                }
                // Callers receive the shared accumulated list, not just the new page.
                posts.addAll(model.items);
                callback.onLoaded(posts);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Not part of the interface. It uses a different URL from loadPosts, sends the caller's offset
     * unchanged and returns only the new page without touching posts.
     */
    public void loadMorePosts(long projectId, int offset, final LoadDataCallback<List<ProjectPost>> callback) {

        PelvaraRestClient.getRequest(ProjectNetHelper.getNewsLogUrl(projectId))
                .addParam("projectId", String.valueOf(projectId))
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(50))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectPost>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectPost>> response) {
                WbgListModel<ProjectPost> model = response.data;
                callback.onLoaded(model.items);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * data is a ready JSON string sent as the body. The created model goes to the caller and is
     * not cached.
     */
    @Override
    public void createProject(@NonNull String data, final LoadDataCallback<ProjectModel> callback) {
        PelvaraRestClient.postRequest("project/projects/create")
                .setJsonBody(data)
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                callback.onLoaded(response.data);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * The cached project is not updated from data, so getProject keeps the old fields until a
     * reload.
     */
    @Override
    public void updateProject(@NonNull final String data, final LoadDataCallback<ProjectModel> callback) {
        PelvaraRestClient.putRequest("project/projects/update")
                .setJsonBody(data)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                //更新项目没有返回值，只传model
                callback.onLoaded(project);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Same as createProject but against the copy endpoint; the copy is returned and not cached.
     */
    @Override
    public void copyProject(@NonNull String data, final LoadDataCallback<ProjectModel> callback) {
        PelvaraRestClient.postRequest("project/projects/copy")
                .setJsonBody(data)
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                callback.onLoaded(response.data);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Passes typeId both in the path and as the id query parameter, and keeps the result in
     * projectType.
     */
    @Override
    public void loadProjectType(@NonNull String typeId, final LoadDataCallback<ProjectTypeBean> callback) {
        PelvaraRestClient.getRequest("project/projects/query/half/" + typeId)
                .addParam("id", String.valueOf(typeId))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectTypeBean>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectTypeBean> response) {
                projectType = response.data;
                callback.onLoaded(projectType);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Not in the interface; projectId here is already a string and goes into both the path and a
     * parameter.
     */
    public void loadTaskBoards(@NonNull final String projectId, final LoadDataCallback<List<MutiSelectModel>> callback) {
        PelvaraRestClient.getRequest("project/projects/tasks/taskBoards/" + projectId)
                .addParam("projectId",projectId)
                .enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                callback.onLoaded(response.data);
            }
            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Takes no project id or cached state; it is not guarded and works on a released instance.
     */
    public void loadAllTypes(final LoadDataCallback<List<AllTypeModel>> callback) {

        PelvaraRestClient.getRequest("project/projects/query/allType")
                .enqueue(new WbgResponseCallback<WbgResponse<List<AllTypeModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<AllTypeModel>> response){
                callback.onLoaded(response.data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * Like loadAllTypes, it has no parameters and touches no cached fields.
     */
    public void loadTeams(final LoadDataCallback<List<TeamModel>> callback) {

        PelvaraRestClient.getRequest("project/projects/team/list")
                .enqueue(new WbgResponseCallback<WbgResponse<List<TeamModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<TeamModel>> response) {
                callback.onLoaded(response.data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    /**
     * No guard and no caching; the model is passed through even if null.
     */
    @Override
    public void loadProjectExpense(Context context, long projectId, final LoadDataCallback<ProjectExpenseModel> callback) {

        PelvaraRestClient.getRequest("project/main/expense/all")
                .addParam("projectId",String.valueOf(projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectExpenseModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectExpenseModel> response) {
                ProjectExpenseModel model = response.data;
                callback.onLoaded(model);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public void loadExpenseStaff(@NonNull Context context, long projectId, final LoadDataCallback<ProjectExpenseStaffModel> callback) {

        // POST with an empty body; the project id is carried only in the path.
        PelvaraRestClient.postRequest(String.format("project/main/member/cost/%s",String.valueOf(projectId)))
                .setJsonBody("")
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectExpenseStaffModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectExpenseStaffModel> response) {
                ProjectExpenseStaffModel model = response.data;
                callback.onLoaded(model);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }

    @Override
    public ProjectModel getProject(){
        return project;
    }

    @Override
    public void release() {
        // Only requests tagged with this instance are cancelled; among the requests here only
        // loadCustomers and loadApprovals set that tag, so other responses can still arrive and
        // are handled by the null checks above.
        PelvaraRestClient.cancelRequests(this);
        project = null;
        posts = null;
        customers = null;
    }
}

/*
 * Holds the member list, leader ids and permission bits for one project or team, and sends member
 * changes to the server. Permission and role queries read this state, and getRoleInfo also reads
 * the shared ProjectModel in ProjectDataStore. Project-side calls that get a ProjectModel back
 * pass it through applyResponse, which stores the project and replaces members, leaderIds and
 * permission. Team removals, quits and leader toggles leave members unchanged. Each successful
 * server change posts an OnProjectChangedEvent on the default EventBus before it calls the
 * caller's callback.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectMemberDetailActivity;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectUserMeta;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.PinyinUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：项目成员Controller
 */

public class ProjectMemberController {

    /**
     * Holds leaders first, then participators, whenever it is rebuilt from a ProjectModel. After
     * construction the same list object is cleared and refilled in place, so anyone holding the
     * reference sees each update.
     */
    public ArrayList<UserMeta> members; //全量成员
    public String projectId;
    /**
     * Ids of leaders, or of team admins. Role and leader checks dereference this list without a
     * null check, so it must be non-null.
     */
    public ArrayList<Long> leaderIds;
    /**
     * Permission bits passed to the ProjectUtils checks; applyResponse replaces them with
     * userPermission from each non-null reply.
     */
    public long permission;
    /**
     * Per-account status keyed by account id string. It stays null until it is set or until
     * putMemberStatus creates it.
     */
    public Map<String, ProjectModel.MemberProjectStatus> memberStatusMap;

    public String teamId;
    /**
     * Switches labels, endpoints and permission checks between the team and project variants.
     */
    public boolean isTeam;

    public ProjectMemberController(ArrayList<UserMeta> members, String projectId, ArrayList<Long> leaderIds, String teamId, long permission, boolean isTeam) {
        this.members = members;
        this.projectId = projectId;
        this.leaderIds = leaderIds;
        this.teamId = teamId;
        this.permission = permission;
        this.isTeam = isTeam;
    }
    /**
     * Starts with an empty member list and leaves teamId and memberStatusMap null.
     */
    public ProjectMemberController(String projectId, ArrayList<Long> leaderIds,long permission,boolean isTeam) {
        this.members = new ArrayList<>();
        this.projectId = projectId;
        this.permission = permission;
        this.leaderIds = leaderIds;
        this.isTeam=isTeam;
    }
    public long getPermission() {
        return permission;
    }

    public ArrayList<UserMeta> getMembers() {
        return members;
    }

    public boolean isLeader(long memberId) {
        return leaderIds.contains(memberId);
    }

    /**
     * For teams the label depends only on leaderIds. For projects it is getRoleInfo's label, which
     * is null when the member is in none of leaderIds, roleList or participators.
     */
    public String getRoleName(Long memberId) {
        boolean b=leaderIds.contains(memberId);
        return isTeam ? b?"团队管理员":"团队成员":getRoleInfo(memberId)[1];

    }

    public String getQuitActionName() {
        return isTeam ? "退出团队" : "退出项目";
    }

    public String getRemoveActionName() {
        return isTeam ? "从团队中移除" : "从项目中移除";
    }

    public boolean containsLeader(Long memberId){
        return leaderIds.contains(memberId);
    }

    /**
     * Returns {role code, role label}. A leader is first marked "-1". A roleList entry whose id
     * equals the member id then overrides that and returns at once; otherwise a participator match
     * overwrites the result with "-2". Example: a leader listed in roleList with role "5" gets
     * {"5", that entry's roleName}. Both slots stay null when nothing matches.
     */
    public String[] getRoleInfo(Long memberId) {
        String[] result = new String[2];

            if (leaderIds.contains(memberId)) {
                result[0] = "-1";
                result[1] = "项目负责人";
            }

        // Reads the project shared through ProjectDataStore, the same one applyResponse writes,
        // not a copy held by this controller.
        ProjectModel project = ProjectDataStore.getInstance().getProject();
        if (project != null) {
            if (project.roleList != null && project.roleList.size() > 0) {
                for (ProjectUserMeta role : project.roleList ) {
                    if (TextUtils.equals(role.id, String.valueOf(memberId))) {
                        result[0] = role.role;
                        result[1] = role.roleName;
                        return result;
                    }
                }
            }

            if (project.participators != null && Arrays.asList(project.participators).contains(memberId)){
                result[0] = "-2";
                result[1] = "项目成员";
            }
        }

        return result;
    }

    /**
     * 编辑成员权限
     */
    public boolean canEditMembers() {
        return isTeam ? ProjectUtils.hasQuitTeamPermission(getPermission()) : ProjectUtils.hasQuitProjectPermission(getPermission());
    }

    /**
     * 移除成员权限
     */
    public boolean canRemoveMembers() {
        return isTeam ? ProjectUtils.hasRemoveTeamMemberPermission(getPermission()) : ProjectUtils.hasRemoveMemberPermission(getPermission());
    }

    /**
     * 是否当前用户
     */
    public boolean isCurrentUser(String memberId) {
        return Account.getInstance().isCurrentUserId(memberId);
    }

    /**
     * 退出权限
     */
    public boolean canQuit() {
        return isTeam ? ProjectUtils.hasUpdateTeamMemberSidePermission(getPermission()) : ProjectUtils.hasSetMemberPermission(getPermission());
    }

    /**
     * 设置成员角色权限
     */
    public boolean canManageRoles() {
        return isTeam ? ProjectUtils.hasAddTeamMemberPermission(getPermission()) : ProjectUtils.hasAddMemberPermission(getPermission());
    }

    //remove member
    public void removeMember(long memberId, Callback<List<UserMeta>> callback) {

        // Local-only removal: no server call and no event. With a long argument Java boxes it and
        // picks remove(Object), so this removes the id value rather than an index.
        leaderIds.remove(memberId);

        // Walks backwards so that removing an entry does not shift indices still to be visited;
        // every entry with this id is dropped.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (StringUtils.toLong(members.get(i).id) == memberId) {
                members.remove(i);
            }
        }
        callback.onResult(members);
    }

    public void openMemberDetail(Context act, UserMeta user) {
        ProjectMemberDetailActivity.runActivity(act, user, this);
    }

    /**
     * 打开成员选择器
     */
    public void openMemberPicker(BaseActivity act, ContactBookParam.ISelect select) {
        ArrayList<Long> selectedMemberIds = new ArrayList<>();
        ContactBookParam param = ContactBookParam.buildMultiSelectParam("添加项目成员", selectedMemberIds, select);
        ContactBookActivity.runActivity(act, param);
    }

    public ArrayList<Long> getMemberIds() {
        if (members != null) {
            return toIdList(members);
        }
        return new ArrayList<>();
    }

    /**
     * Rewrites members only when leadersInfo is present. A null project or null leadersInfo leaves
     * the current list as it is, whereas MemberReloadCallback clears it.
     */
    public void updateFromProject(ProjectModel project) {
        if (project != null && project.leadersInfo != null) {
            members.clear();
            members.addAll(project.leadersInfo);
            if (project.participatorsInfo!=null){
                members.addAll(project.participatorsInfo);
            }
        }
    }

    /**
     * Converts each member id string with StringUtils.toLong and keeps the order; a null list
     * gives an empty one.
     */
    public static ArrayList<Long> toIdList(List<UserMeta> members) {
        ArrayList<Long> memberIds = new ArrayList<>();
        if (members == null) {
            return memberIds;
        }
        for (UserMeta user : members) {
            memberIds.add(StringUtils.toLong(user.id));
        }
        return memberIds;
    }

    /**
     * @param memberIds 成员列表
     */
    public void addMembers(List<Long> memberIds, int type, String role, Callback<Boolean> callback) {
        // A null list is sent as an empty id array instead of failing.
        if (memberIds == null) {
            memberIds = new ArrayList<>();
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", projectId);
            jsonBody.put("memberIds", Contact.buildJsonIds(memberIds));
            jsonBody.put("type", type);
            jsonBody.put("role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.putRequest("project/projects/member/add")
                .setJsonBody(jsonBody.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        // Local state is refreshed before the event so that listeners and the
                        // callback see the server's new member list.
                        applyResponse(response);
                        EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                        callback.onResult(true);
                    }

                    @Override
                    public void onError(String code, String responseString) {
                        App.showToast(responseString);
                        callback.onResult(false);
                    }


                });

    }

    /**
     * Replaces project state from a server reply. It stores the project in ProjectDataStore, then
     * clears and refills members (leaders, then participators) and leaderIds. If data is null,
     * both lists end up empty and permission keeps its old value.
     */
    private void applyResponse(WbgResponse<ProjectModel> response) {
        ProjectDataStore.getInstance().setProject(response.data);
        members.clear();
        leaderIds.clear();
        if (response.data!=null){
            if (response.data.leadersInfo != null) {
                members.addAll(response.data.leadersInfo);
            }
            if (response.data.leaders != null) {
                leaderIds.addAll(Arrays.asList(response.data.leaders));
            }
            if (response.data.participatorsInfo!=null){
                members.addAll(response.data.participatorsInfo);
            }
            permission = response.data.userPermission;
        }
    }

    public void removeMemberById(final BaseActivity activity, final String memberId, final Callback callback) {
        String url;

        // Teams and projects use different endpoints but send the same id/memberId body.
        url = isTeam ? "project/projects/team/member/remove" : "project/projects/member/delete";
        JSONObject jsonBody = new JSONObject();

        JsonHelp.putObject(jsonBody, "id", projectId);
        JsonHelp.putObject(jsonBody, "memberId", memberId);
                   if (isTeam){
                       removeFromTeam(url,activity,jsonBody,memberId,callback);
                   }else {
                       removeFromProject(url,activity,jsonBody,memberId,callback);
                   }
    }

    /**
     * Project removal refreshes state from the returned ProjectModel before posting the event. On
     * error it dismisses the dialog and does not call callback, so activity must be non-null.
     */
    private void removeFromProject(String url, final BaseActivity activity, JSONObject jsonBody, final String memberId, final Callback callback){
        PelvaraRestClient.putRequest(url)
                            .setTag(activity)
                            .setJsonBody(jsonBody.toString())
                            .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                                @Override
                                public void onSuccess(WbgResponse<ProjectModel> response) {
                                    applyResponse(response);
                                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId),
                                            StringUtils.toLong(memberId)));
                                    callback.onResult(null);
                                }

                                @Override
                                public void onError(String code, String responseString) {
                                    App.showToast(responseString);
                                    activity.dismissDialog();
                                }
                            });
    }
    /**
     * Team removal parses a TeamModel and does not touch members or leaderIds. It only posts the
     * removal event and calls back, and errors are handled as in removeFromProject.
     */
    private void removeFromTeam(String url, final BaseActivity activity, JSONObject jsonBody, final String memberId,final Callback callback){
    PelvaraRestClient.putRequest(url)
            .setTag(activity)
            .setJsonBody(jsonBody.toString())
            .enqueue(new WbgResponseCallback<WbgResponse<TeamModel>>() {
                @Override
                public void onSuccess(WbgResponse<TeamModel> response) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId),
                            StringUtils.toLong(memberId)));
                    callback.onResult(null);
                }

                @Override
                public void onError(String code, String responseString) {
                    App.showToast(responseString);
                    activity.dismissDialog();
                }
            });
}

    /**
     * Only the controller's id goes in the body; memberId is used just for the posted removal
     * event. Server failures go to failCallback, and exceptions thrown while setting up the
     * request are logged and swallowed.
     */
    public void quitProject(final BaseActivity act, final String memberId, @NonNull PelvaraRestClient.FailCallBack failCallback, final Callback callback){
        try {
            PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onResult(String s, Object obj) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId),
                            StringUtils.toLong(memberId)));
                    callback.onResult(null);
                }
            };
            JSONObject jsonBody = new JSONObject();
            JsonHelp.putObject(jsonBody, "id", projectId);
            PelvaraRestClient.put(act, isTeam? "project/projects/team/member/quit" : "project/projects/member/quit", null,
                    jsonBody.toString(), successCallBack, failCallback);
        } catch (Exception e) {
            PelvaraLog.debug(act.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Toggles leader status: type 1 makes the member a leader and type 2 removes that. On success
     * leaderIds is updated locally, adding the id only if it is absent, and a role event carries
     * the new flag; members is not changed.
     */
    public void setLeaderRole(final BaseActivity act, final Long memberId, final boolean isLeader, @NonNull PelvaraRestClient.FailCallBack failCallback, final Callback callback){
        try {
            PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onResult(String s, Object obj) {
                    if (isLeader){
                        if (!isLeader(memberId)){
                            leaderIds.add(memberId);
                        }
                    }else {
                        leaderIds.remove(memberId);
                    }

                    EventBus.getDefault().post(OnProjectChangedEvent.projectMemberRule(StringUtils.toLong(projectId),memberId,isLeader));
                    callback.onResult(null);
                }
            };
            JSONObject jsonBody = new JSONObject();
            JsonHelp.putObject(jsonBody, "id", projectId);
            JsonHelp.putObject(jsonBody,"memberId",memberId);
            JsonHelp.putInt(jsonBody,"type",isLeader ? 1 : 2);
            PelvaraRestClient.put(act, isTeam? "project/projects/team/identify/update" : "project/projects/identify/update", null,
                    jsonBody.toString(), successCallBack, failCallback);
        } catch (Exception e) {
            PelvaraLog.debug(act.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * @param role "-1"负责人 "-2"项目成员 其他
     */
    public void updateRole(Long memberId, String role, final Callback<Boolean> callback) {
        // Maps role markers to the request type: "-1" gives 1, "-2" gives 2 and any other role
        // gives 3. These match the codes getRoleInfo returns, and the raw role string is sent as
        // well.
        JSONObject jsonBody = new JSONObject();

        JsonHelp.putObject(jsonBody, "id", projectId);
        JsonHelp.putObject(jsonBody, "memberId", memberId);
        if(TextUtils.equals(role,"-1")){
            JsonHelp.putInt(jsonBody, "type", 1);
        }else if(TextUtils.equals(role,"-2")){
            JsonHelp.putInt(jsonBody, "type", 2);
        }else{
            JsonHelp.putInt(jsonBody, "type", 3);
        }
        JsonHelp.putObject(jsonBody, "role", role);

        PelvaraRestClient.putRequest("project/projects/identify/update")
                .setJsonBody(jsonBody.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        // Same order as addMembers: state first, then the event, then
                        // callback(true).
                        applyResponse(response);
                        EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                        callback.onResult(true);
                    }

                    @Override
                    public void onError(String code, String responseString) {
                        // On failure the callback gets false before the toast appears.
                        callback.onResult(false);
                        App.showToast(responseString);
                    }


                });
    }


    /**
     * A member matches when its fullname contains the keyword, or when the PinyinUtils form of the
     * fullname, with spaces removed, contains that form of the keyword. An empty keyword matches
     * every member, because every string contains "".
     */
    public List<UserMeta> searchMembers(String keyword) {
        List<UserMeta> list = new ArrayList<>();
        for (UserMeta member : members) {
            if (member.fullname.contains(keyword) ||
                toPinyin(member.fullname).contains(toPinyin(keyword))) {
                list.add(member);
            }
        }
        return list;
    }

    /**
     * Null or empty input returns "" without calling PinyinUtils.
     */
    private String toPinyin(String str) {
        if (!TextUtils.isEmpty(str)) {
            return PinyinUtils.toPinyin(str).replace(" ", "");
        }
        return "";
    }

    public void setMemberStatusMap(Map<String, ProjectModel.MemberProjectStatus> memberStatusMap) {
        this.memberStatusMap = memberStatusMap;
    }

    public ProjectModel.MemberProjectStatus getMemberStatus(String targetAccountId) {
        // Falls back to MemberProjectStatus.getDefault() for an empty id, a missing or empty map,
        // a missing key or a stored null, so a null map value is never returned.
        if (!TextUtils.isEmpty(targetAccountId) && memberStatusMap != null && !memberStatusMap.isEmpty() && memberStatusMap.containsKey(targetAccountId) && memberStatusMap.get(targetAccountId) != null) {
            return memberStatusMap.get(targetAccountId);
        }
        return ProjectModel.MemberProjectStatus.getDefault();
    }

    /**
     * Creates the map on first use; putting the same id again overwrites its earlier status.
     */
    public void putMemberStatus(String targetAccountId, ProjectModel.MemberProjectStatus target) {
        if (memberStatusMap == null) {
            memberStatusMap = new HashMap<>();
        }
        memberStatusMap.put(targetAccountId, target);
    }

}

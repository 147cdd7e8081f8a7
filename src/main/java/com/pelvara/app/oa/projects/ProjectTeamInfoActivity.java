/*
 * Shows one team: a strip of its members with a count, and its projects in an expandable list.
 * Opened with the deep-link flag, it loads that team directly; otherwise loadTeamList fetches the
 * user's teams and a CategorySelector sets projectId and loads whichever team is chosen.
 * loadTeamInfo stores the response in teamInfo and teamPermission, then refreshTeamView rebuilds
 * every view from it. The screen registers on EventBus in onCreate and unregisters in onDestroy;
 * project-change events reload the team or close the screen. Members picked through onSelect are
 * sent to the server and then replace the local member list.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.adapter.ProjectListAdapter;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.HorizontalMembersView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队详情
 */

public class ProjectTeamInfoActivity extends BaseActivity implements ContactBookParam.ISelect {

    /**
     * Holds the team id used in the "project/projects/team/" request paths, set from the deep-link
     * extra "id" or by the team selector.
     */
    private String projectId;
    /**
     * When true, refreshTeamView sets the toolbar title from the team's title.
     */
    private boolean deepLinkMode;
    /**
     * Taken from the team response; decides whether the member strip offers adding and is passed
     * to both member controllers.
     */
    private long teamPermission;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.view_members)
    HorizontalMembersView mMembersView;
    @BindView(R.id.mViewAll)
    TextView mViewAll;
    @BindView(R.id.mRightArrow)
    ImageView mRightArrow;
    @BindView(R.id.list_view)
    ExpandableListView mProjectsView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Leaders first, then participators, skipping invalid users; rebuilt by refreshTeamView and
     * replaced by addTeamMembers.
     */
    private ArrayList<UserMeta> teamMembers = new ArrayList<>();
    /**
     * Null until the first successful load; the click handlers return early while it is null.
     */
    private JSONObject teamInfo;
    /**
     * Runs when a member in the strip is chosen. It rebuilds the leader id list from teamInfo,
     * reading each index via its string form, and opens that member's detail with a controller for
     * this team.
     */
    private com.pelvara.lib.sdk.utils.Callback<UserMeta> memberSelectCallback = new com.pelvara.lib.sdk.utils.Callback<UserMeta>() {
        @Override
        public void onResult(UserMeta userMeta) {
            if (teamInfo == null) return;
            JSONArray leaders = JsonHelp.getJSONArray(teamInfo, "leaders");
            ArrayList<Long> roleIds = new ArrayList<>();
            for (int i = 0; i < leaders.length(); i++) {
                roleIds.add(JsonHelp.getLong(leaders, "" + i));
            }
            ProjectMemberController memberController = new ProjectMemberController(
                    JsonHelp.getString(teamInfo, "id"), roleIds, teamPermission, true);
            ProjectMemberDetailActivity.runActivity(ProjectTeamInfoActivity.this, userMeta, memberController);
        }
    };

    /**
     * No extras are set, so the screen starts in list mode and loads the user's teams.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ProjectTeamInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the full member list with the current teamMembers and the leader ids, so the next
     * screen can tell leaders apart.
     */
    @OnClick(R.id.view_members)
    public void OnClick(View view) {
        if (teamInfo == null) return;
        JSONArray leaders = JsonHelp.getJSONArray(teamInfo, "leaders");
        ArrayList<Long> roleIds = new ArrayList<>();
        for (int i = 0; i < leaders.length(); i++) {
            roleIds.add(JsonHelp.getLong(leaders, "" + i));
        }
        ProjectMemberController memberController = new ProjectMemberController(teamMembers,
                JsonHelp.getString(teamInfo, "id"), roleIds, getString(R.string.team_member), teamPermission, true);
        ProjectMembersActivity.runActivity(ProjectTeamInfoActivity.this, memberController);
    }

    /**
     * Types 4 and 2 reload for any team; other types act only when the event's projectId equals
     * this team's id. Type 7 closes the screen when the removed member is the current user and
     * reloads otherwise. Reloads here show no dialog, and unlisted types are ignored.
     */
    public void onEventMainThread(OnProjectChangedEvent e) {
        if (e == null) return;
        if (e.type == 4) {
            loadTeamInfo(false);
        } else if (e.type == 2) {
            loadTeamInfo(false);
        } else if (StringUtils.toLong(projectId) == e.projectId) {
            if (e.type == 6) {
                loadTeamInfo(false);
            } else if (e.type == 7) {
                if (e.memberId == ContactDoc.getUserIdHash()) {
                    finish();
                } else {
                    loadTeamInfo(false);
                }
            } else if (e.type == 8) {
                loadTeamInfo(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so no events arrive after the activity is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_team_info_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Only the deep-link path sets projectId here; without it projectId stays null and the
        // team list is fetched instead.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            projectId = intent.getStringExtra("id");
            deepLinkMode = true;
        }

        initToolbar();
        setTitle("团队项目");
        mProjectsView.setGroupIndicator(null);
        mProjectsView.setChildIndicator(null);
        // The button stays hidden; when shown and tapped, it opens ProjectActivity for the team
        // built from teamInfo's id and title.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                TeamModel teamModel = new TeamModel();
                teamModel.id = JsonHelp.getLong(teamInfo, "id");
                teamModel.title = JsonHelp.getString(teamInfo, "title");
                startActivity(ProjectActivity.getIntent(ProjectTeamInfoActivity.this, teamModel));
            }
        });
        initEmptyView();

        if (TextUtils.isEmpty(projectId)) {
            loadTeamList();
        } else {
            loadTeamInfo(true);
        }
    }

    private void loadTeamList() {
        PelvaraRestClient.getRequest("project/projects/team/list").enqueue(new WbgResponseCallback<WbgResponse<List<TeamModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<TeamModel>> response) {
                // A null response, an empty team list and a request error all show the empty view
                // and hide the content.
                if (response == null || CollectionUtils.isNullOrEmptyList(response.data)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                } else {
                    final List<TeamModel> teams = response.data;
                    showTeamSwitcher(teams);
                    mEmptyView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String code, String message) {
                mEmptyView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }
        });
    }

    private void initEmptyView() {
        mEmptyView.setTitle(getString(R.string.project_no_data));
        mEmptyView.setImage(R.drawable.empty_project);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Item indices match positions in teams, so the chosen index maps straight to its team id.
     * select(0, true) picks the first team at once.
     */
    private void showTeamSwitcher(final List<TeamModel> teams) {
        setTitle("");
        TextView customTitle = (TextView) findViewById(R.id.custom_title);
        customTitle.setVisibility(View.VISIBLE);
        ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>(teams.size() + 1);
        for (int i = 0; i < teams.size(); i++) {
            TeamModel projectModel = teams.get(i);
            items.add(new CategorySelector.CategoryItem(i, projectModel.title));
        }

        final TextView finalCustomTitle = customTitle;
        CategorySelector selector = new CategorySelector(this, customTitle, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int index, String name) {
                finalCustomTitle.setText(name);
                projectId = String.valueOf(teams.get(index).id);
                loadTeamInfo(true);
            }
        });
        selector.select(0, true);
    }

    /**
     * Resolves the picked ids to contacts and adds them as team members; returning true reports
     * the selection as handled.
     */
    @Override
    public boolean onSelect(List<Long> longs, int i) {
        List<UserObj> users = ContactDoc.getInstance().getUsersByIds(longs);
        List<UserMeta> userMetas = UserMetaUtils.toUserMetas(users);
        addTeamMembers(userMetas);
        return true;
    }

    /**
     * Does nothing for an empty list. Otherwise it posts the team id, the member ids and type 2;
     * on success teamMembers is replaced by exactly the given members and the strip and count are
     * redrawn.
     */
    void addTeamMembers(final List<UserMeta> members) {
        if (members.size() == 0) return;
        JSONArray memberIds = new JSONArray();
        for (UserMeta um : members) {
            JsonHelp.addObject(memberIds, um.id);
        }
        JSONObject requestParam = new JSONObject();
        JsonHelp.putObject(requestParam, "id", projectId);
        JsonHelp.putObject(requestParam, "memberIds", memberIds);
        JsonHelp.putInt(requestParam, "type", 2);
        showDialog();
        PelvaraRestClient.SuccessCallBack callBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onResult(String code, Object data) {
                dismissDialog();
                teamMembers.clear();
                teamMembers.addAll(members);
                mMembersView.setMembers(hasTeamPermission(), teamMembers,
                        ProjectTeamInfoActivity.this, "添加团队成员", memberSelectCallback);
                mViewAll.setText("团队成员 " + teamMembers.size());
            }
        };
        PelvaraRestClient.post(this, "project/projects/team/member/update", null,
                requestParam.toString(), callBack, createFailCallback());
    }

    /**
     * Returns at once while projectId is null. On failure the dialog is dismissed and the message
     * shown; errorCode "60000" also posts a member-removed event for the current user and closes
     * the screen.
     */
    void loadTeamInfo(boolean showLoading) {
        if (projectId == null) return;
        if (showLoading) {
            showDialog();
        }
        PelvaraRestClient.SuccessCallBack callBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String code, JSONObject json) {
                teamInfo = json;
                teamPermission = JSONUtils.getLong(teamInfo, "teamPermission");
                refreshTeamView();
                dismissDialog();
            }
        };
        PelvaraRestClient.FailCallBack failCallBack = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int type, String errorCode, String message) {
                dismissDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (TextUtils.equals(errorCode, "60000")) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), ContactDoc.getUserIdHash()));
                    finish();
                }
            }
        };
        PelvaraRestClient.get(this, "project/projects/team/" + projectId, null, callBack, failCallBack);
    }

    /**
     * Ids that do not resolve to a valid user are skipped, so the result can be shorter than the
     * array.
     */
    ArrayList<UserMeta> parseUsers(JSONArray users) {
        ArrayList<UserMeta> result = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            long userId = JsonHelp.getLong(users, "" + i);
            UserObj u = UserObj.fromUserId(userId);
            if (UserObj.isValidUser(u)) {
                result.add(UserMetaUtils.toUserMeta(u));
            }
        }
        return result;
    }

    void refreshTeamView() {
        if (teamInfo == null) return;
        JSONArray projects = JsonHelp.getJSONArray(teamInfo, "projects");
        if (deepLinkMode) {
            setTitle(JsonHelp.getString(teamInfo, "title"));
        }

        JSONArray participators = JsonHelp.getJSONArray(teamInfo, "participators");
        JSONArray leaders = JsonHelp.getJSONArray(teamInfo, "leaders");
        // The count uses raw array lengths: 2 leaders and 3 participators with one invalid user
        // show 5 while the strip holds 4.
        int memberCount = participators.length() + leaders.length();
        mViewAll.setText("团队成员 " + memberCount);
        ArrayList<UserMeta> leaderUsers = parseUsers(leaders);
        teamMembers.clear();
        teamMembers.addAll(leaderUsers);
        teamMembers.addAll(parseUsers(participators));
        mMembersView.setMembers(hasTeamPermission(), teamMembers,
                this, "添加团队成员", memberSelectCallback);

        if (projects.length() > 0) {
            mProjectsView.setVisibility(View.VISIBLE);
            // The adapter gets a single group whose key, built from projectId, is reused as the
            // map key so the group finds its projects.
            List<String> groups = new ArrayList<>(1);
            groups.add("团队项目`" + projectId);
            int size = projects.length();
            ArrayList<ProjectModel> projectList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject json = projects.optJSONObject(i);
                String jsonString = json.toString();
                // Each project object is converted to ProjectModel by way of its JSON string.
                ProjectModel projectModel = Convert.fromJson(jsonString, ProjectModel.class);
                projectList.add(projectModel);
            }
            HashMap<String, ArrayList<ProjectModel>> chileData = new HashMap<>(1);
            chileData.put("团队项目`" + projectId, projectList);
            ProjectListAdapter adapter = new ProjectListAdapter(this, new ArrayList<>(groups), chileData);
            mProjectsView.setAdapter(adapter);
            // Group 0 is expanded once per group; with one group this expands it once.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mProjectsView.expandGroup(0);
            }
        } else {
            mProjectsView.setVisibility(View.GONE);
        }
    }

    private boolean hasTeamPermission() {
        return ProjectUtils.hasAddTeamMemberPermission(teamPermission);
    }
}

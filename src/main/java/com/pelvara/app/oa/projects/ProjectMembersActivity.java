/*
 * Shows the member list of a project or team, with search, leader badges and adding members.
 * runActivity stashes a ProjectMemberController, and onCreate takes it back; without a controller
 * that has a member list, the activity finishes. The members list is the adapter's only data.
 * Search, EventBus events and the team-add response all clear and refill it, then call
 * notifyDataSetChanged. Rows, menu and click handlers read leader ids, statuses and permissions
 * from the controller. EventBus registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnMemberProjectStatusEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;
import com.lanritor.contact.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目组的成员
 */
public class ProjectMembersActivity extends BaseActivity {

    /**
     * Passes the controller through App's object stash under "projectMemberModel" rather than in
     * the Intent. onCreate reads it back with the same key; if nothing is there, the new activity
     * finishes at once.
     */
    public static void runActivity(Context context, ProjectMemberController controller) {
        App.stashObject("projectMemberModel", controller);
        Intent intent = new Intent(context, ProjectMembersActivity.class);
        context.startActivity(intent);
    }

    /**
     * The rows the adapter shows, in display order. While a search is active this is a filtered
     * subset of the controller's members. List positions index into this list, not into the
     * controller.
     */
    private ArrayList<UserMeta> members = new ArrayList<UserMeta>();
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    @BindView(R.id.mListView)
    ListView mListView;
    /**
     * Set in onCreate from the stash or by setMockController, and replaced with a new instance
     * after a team member update. Menu, row and event handlers all read the current instance.
     */
    private ProjectMemberController memberController;
    /**
     * Stays null when onCreate finished the activity for lack of a controller. The status event
     * handler checks for that case.
     */
    ProjectMemberAdapter memberAdapter;
    /**
     * Kept as a string and compared with each event's numeric projectId through String.valueOf.
     */
    private String projectId;

    /**
     * Handles only events for this project. It first refreshes the controller from
     * ProjectDataStore's current project, then branches on event.type, using the meanings given in
     * the inline comments.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (null == event) return;
        if (projectId.equals(String.valueOf(event.projectId))) {
            memberController.updateFromProject(ProjectDataStore.getInstance().getProject());
            if (event.type == 6) {
                // 更新管理员
                if (event.bIsAdmin) {
                    // The isLeader check stops the same id from being added to leaderIds twice
                    // when the admin event repeats.
                    if (!memberController.isLeader(event.memberId)) {
                        memberController.leaderIds.add(event.memberId);
                    }
                } else {
                    memberController.leaderIds.remove(event.memberId);
                }
                memberAdapter.notifyDataSetChanged();
            } else if (event.type == 7) {
                // 本人被移出项目组
                if (event.memberId == ContactDoc.getUserIdHash()) {
                    finish();
                } else {
                    // The controller drops the member and hands back the remaining list in a
                    // callback. That list then replaces the shown rows.
                    memberController.removeMember(event.memberId, new Callback<List<UserMeta>>() {
                        @Override
                        public void onResult(List<UserMeta> userMetas) {
                            members.clear();
                            members.addAll(userMetas);
                            memberAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if(event.type== 8){
                // Reloads the full list from the controller refreshed above, which also drops any
                // search filter in effect.
                members.clear();
                members.addAll(memberController.getMembers());
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(OnMemberProjectStatusEvent event) {
        if (null == memberController || null == memberAdapter) return;
        // Records the member's status in the controller and redraws, so getView picks the matching
        // status icon on the next pass.
        memberController.putMemberStatus(event.userId, event.memberProjectStatus);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate. Without it, EventBus would keep a reference to the
        // destroyed activity and keep calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_members_activity);
        // Binding must come before any use of emptyView or mListView below.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();

        // If the stash held no controller, or its member list is null, the else branch finishes
        // the activity without setting up the list.
        memberController = (ProjectMemberController) App.takeObject("projectMemberModel");
        if (null != memberController && null != memberController.getMembers()) {
            members.addAll(memberController.getMembers());
            projectId = memberController.projectId;
            // The title shown is the controller's teamId field.
            setTitle(memberController.teamId);

            memberAdapter = new ProjectMemberAdapter(this);
            mListView.setAdapter(memberAdapter);

            mListView.setOnItemClickListener(new OnSingleItemClickListener() {
                @Override
                public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes members, so during a search the tapped filtered row
                    // opens that member's detail.
                    memberController.openMemberDetail(ProjectMembersActivity.this, members.get(position));
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Shared by search and search-collapse. The empty view is shown only when the new list has no
     * entries, for example after a query that matches nobody.
     */
    private void updateMembers(List<UserMeta> userMetas) {
        members.clear();
        members.addAll(userMetas);
        emptyView.setVisibility(members.size() == 0 ? View.VISIBLE : View.GONE);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before the null check, so the menu still appears when no controller was found.
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        if (memberController == null) {
            return true;
        }
        // The create action is visible only when canManageRoles() is true.
        if (memberController.canManageRoles()) {
            final MenuItem actionCreate = menu.findItem(R.id.action_create);
            actionCreate.setVisible(true);
        } else {
            final MenuItem actionCreate = menu.findItem(R.id.action_create);
            actionCreate.setVisible(false);
        }
        MenuItem item_search = menu.findItem(R.id.action_search);
        item_search.setVisible(true);
        MenuItemCompat.setOnActionExpandListener(item_search, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the controller's full list, undoing any filter.
                updateMembers(memberController.getMembers());
                return true;
            }
        });

        //search function
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item_search);
        // Reaches the SearchView's inner text field by the support library id search_src_text, in
        // order to set the hint.
        SearchView.SearchAutoComplete mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        mSearchAutoComplete.setHint("搜索...");
        ProjectUtils.hideSearchPlate(mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query shows memberController.searchMembers results. The empty view's
                // title is set to a message containing the query, which is what the user sees if
                // nothing matches. Clearing the text restores all members. Returning false leaves
                // default handling to the SearchView.
                if (!TextUtils.isEmpty(newText)) {
                    List<UserMeta> userMetas = memberController.searchMembers(newText);
                    updateMembers(userMetas);
                    emptyView.setTitle(getString(R.string.project_members_search_toast, newText));
                } else {
                    updateMembers(memberController.getMembers());
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_create) {

            // Teams add people through the contact picker and a direct server update. Other
            // projects hand the controller to ProjectAddMemberActivity instead.
            if (memberController.isTeam) {
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加团队成员", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectIds, int mode) {
                        // Maps the picked contact ids to UserMeta. If none map, it returns true
                        // without sending any request.
                        final List<UserMeta> metas = UserMetaUtils.toUserMetas(ContactDoc.getInstance().getContactsByIds(selectIds));
                        if (metas.size() == 0) {
                            return true;
                        }
                        JSONArray jIds = new JSONArray();
                        for (UserMeta meta : metas) {
                            JsonHelp.addObject(jIds, meta.id);
                        }
                        // Request body: the project id, the picked member ids, and type 2, sent by
                        // PUT to the team member update path. showDialog here is matched by
                        // dismissDialog in the success callback.
                        JSONObject jObj = new JSONObject();
                        JsonHelp.putObject(jObj, "id", memberController.projectId);
                        JsonHelp.putObject(jObj, "memberIds", jIds);
                        JsonHelp.putInt(jObj, "type", 2);
                        showDialog();
                        PelvaraRestClient.SuccessCallBack callBack = new PelvaraRestClient.SuccessCallBack() {
                            @Override
                            public void onObject(String msgId, JSONObject response) {

                                // Reads leader ids by index, with the index turned into a string
                                // key for JsonHelp.getLong.
                                JSONArray jLeaders = JsonHelp.getJSONArray(response, "leaders");
                                List<Long> leaders = new ArrayList<Long>();
                                for (int i = 0; i < jLeaders.length(); i++) {
                                    leaders.add(JsonHelp.getLong(jLeaders, i + ""));
                                }

                                JSONArray jParticipators = JsonHelp.getJSONArray(response, "participators");
                                List<UserMeta> members = new ArrayList<UserMeta>();

                                // Rebuilds the member list with every valid leader first, then
                                // every valid participator, so leaders head the list. Ids whose
                                // UserObj fails isValidUser are skipped. A user present in both
                                // arrays is added twice.
                                for (int i = 0; i < jLeaders.length(); i++) {
                                    UserObj contact = UserObj.fromUserId(JsonHelp.getLong(jLeaders, i + ""));
                                    if (UserObj.isValidUser(contact)) {
                                        UserMeta userMeta = UserMetaUtils.userMetaFromContact(contact);
                                        members.add(userMeta);
                                    }
                                }
                                List<UserMeta> allMembers = new ArrayList<UserMeta>();
                                allMembers.clear();
                                for (int i = 0; i < jParticipators.length(); i++) {
                                    UserObj contact = UserObj.fromUserId(JsonHelp.getLong(jParticipators, i + ""));
                                    if (UserObj.isValidUser(contact)) {
                                        UserMeta userMeta = UserMetaUtils.userMetaFromContact(contact);
                                        members.add(userMeta);
                                    }
                                }
                                allMembers.addAll(members);

                                // The new controller replaces the old one. It is built from the
                                // response's id, the leader ids, the R.string.team_member text,
                                // teamPermission and true as its last argument.
                                memberController = new ProjectMemberController(new ArrayList<>(allMembers),
                                        JsonHelp.getString(response, "id"),
                                        new ArrayList<>(leaders), getString(R.string.team_member),
                                        JSONUtils.getInteger(response, "teamPermission"),
                                        true
                                );


                                dismissDialog();
                                // Resets the shown rows to the new controller's full list. The
                                // event posted next tells other listeners that this project's
                                // members changed.
                                ProjectMembersActivity.this.members.clear();
                                ProjectMembersActivity.this.members.addAll(memberController.getMembers());
                                memberAdapter.notifyDataSetChanged();

                                EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                            }
                        };
                        PelvaraRestClient.put(ProjectMembersActivity.this, "project/projects/team/member/update", null, jObj.toString(), callBack, createFailCallback());

                        return true;
                    }
                });

                // Pre-selects every shown member in the picker, and also greys out the viewer's
                // own id, matched as a string against getUserIdHash. During a search, members
                // holds only the matching rows, so only those are pre-selected.
                param.selectedIds = new ArrayList<Long>(members.size());
                param.selectedGrayIds = new ArrayList<>(members.size());
                for (UserMeta meta : members) {
                    if (TextUtils.equals(meta.id,String.valueOf(ContactDoc.getUserIdHash()))) {
                        param.selectedGrayIds.add(StringUtils.toLong(meta.id));
                    }
                    param.selectedIds.add(StringUtils.toLong(meta.id));
                }
                ContactBookActivity.runActivity(this, param);

            } else {
                ProjectAddMemberActivity.runActivity(this, memberController);
            }
        }

        return true;
    }

    /**
     * Reads straight from the activity's members list. getItemId returns the position, so ids are
     * not stable when the list changes.
     */
    class ProjectMemberAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public ProjectMemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return null == members ? 0 : members.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public UserMeta getMember(int position) {
            return null == members ? null : members.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's ViewHolder from its tag, or inflates a new row and tags it.
            // The manager badge's visibility is set on both branches below, so a recycled row does
            // not keep the previous member's badge.
            ViewHolder holder;
            if (null != convertView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.project_member_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            UserMeta contactDetail = members.get(position);
            long userId = StringUtils.toLong(contactDetail.id);
            holder.mUserName.setText(contactDetail.fullname);
            // The job title comes from the contact looked up by numeric id, not from the UserMeta.
            UserObj contactModel = UserObj.fromUserId(userId);
            String positionString = contactModel.getJobTitle();
            holder.mJobTitle.setText(positionString);

            // Leaders get a badge, with one drawable for teams and another for projects.
            if (memberController.isLeader(userId)) {
                holder.mManager.setVisibility(View.VISIBLE);
                holder.mManager.setImageResource(memberController.isTeam ? R.drawable.project_team_manager_icon : R.drawable.project_manager_icon);
            } else {
                holder.mManager.setVisibility(View.GONE);
            }
            ViewUtil.loadMetaAvatar(holder.mHeadIcon, contactDetail);

            // The status icon is hidden for teams. For projects it shows only when
            // Account.isBeiDaZongHeng() returns true, and status ids 0, 1 and 2 each pick their
            // own drawable.
            if (memberController.isTeam) {
                holder.mImageMemberStatus.setVisibility(View.GONE);

            } else {
                if (Account.isBeiDaZongHeng()) {
                    holder.mImageMemberStatus.setVisibility(View.VISIBLE);
                    ProjectModel.MemberProjectStatus memberProjectStatus = memberController.getMemberStatus(contactDetail.id);
                    if (memberProjectStatus.id == 0) {
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_0);
                    } else if (memberProjectStatus.id == 1) {
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_1);
                    } else if (memberProjectStatus.id == 2) {
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_2);
                    }

                } else {
                    holder.mImageMemberStatus.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the five views of one row. The constructor fills them through ButterKnife's generated
     * binding for this class.
     */
    static class ViewHolder {
        @BindView(R.id.mHeadIcon)
        SimpleDraweeView mHeadIcon;
        @BindView(R.id.mUserName)
        TextView mUserName;
        @BindView(R.id.mJobTitle)
        TextView mJobTitle;
        @BindView(R.id.mManager)
        ImageView mManager;
        @BindView(R.id.img_member_status)
        ImageView mImageMemberStatus;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    //test
    public void setMockController(ProjectMemberController memberController){
        // Replaces the controller without touching members or the adapter. The shown rows stay as
        // they are until some handler refreshes them.
        this.memberController = memberController;
    }
}

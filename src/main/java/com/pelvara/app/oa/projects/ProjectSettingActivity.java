/*
 * Shows the settings screen for one project: a grid of member avatars plus rows that open the
 * member list, project info, custom info, the approval template, copying, archiving or
 * unarchiving, and deletion. The project id comes from the launching intent, and a presenter built
 * on a data source for that id loads the project. The contract view methods
 * initViewByUserPermission and initMemberData then set which rows are visible and fill the grid.
 * Every row tap goes through one shared single-click listener that switches on the view id.
 * Archive and delete ask for confirmation before calling the presenter. EventBus project-change
 * events, filtered by project id, either close the screen or reload it; registration starts in
 * onCreate and ends in onDestroy.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.MemberAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.polymer.ProjectSettingContract;
import com.pelvara.app.oa.projects.presenter.ProjectSettingPresenter;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.CustomGridView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectSettingActivity extends BaseActivity implements ProjectSettingContract.View {
    @BindView(R.id.member_gridView)
    CustomGridView memberGridView;
    @BindView(R.id.project_custom_layout)
    RelativeLayout projectCustomLayout;
    @BindView(R.id.project_approval_layout)
    RelativeLayout projectApprovalLayout;
    @BindView(R.id.project_copy_layout)
    RelativeLayout projectCopyLayout;
    @BindView(R.id.project_archive_layout)
    RelativeLayout projectArchiveLayout;
    @BindView(R.id.project_archive_txt)
    TextView archiveTxt;
    @BindView(R.id.project_member_layout)
    RelativeLayout projectMemberLayout;
    @BindView(R.id.project_delete_layout)
    TextView projectDeleteLayout;
    @BindView(R.id.project_member_count)
    TextView project_member_count;

    /**
     * Created in onCreate, but setPresenter can replace it; every click handler and event handler
     * reads whichever instance is current.
     */
    ProjectSettingContract.Presenter presenter;
    /**
     * Stays 0 when the intent carries no usable id.
     */
    private long projectId;
    /**
     * The adapter is built on this same list, so initMemberData changes it in place rather than
     * assigning a new list.
     */
    private List<UserMeta> members = new ArrayList<>();
    private MemberAdapter memberAdapter;

    private View.OnClickListener itemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.project_member_layout://成员列表
                    // Managers go first and regular members after them, so the member screen
                    // receives the whole roster in that order.
                    ArrayList<UserMeta> totalMembers = new ArrayList<>();
                    CollectionUtils.addAllNonNull(totalMembers, presenter.getManagers());
                    CollectionUtils.addAllNonNull(totalMembers, presenter.getMembers());
                    // Only the managers' ids are collected here, converted from their string ids
                    // to longs.
                    ArrayList<Long> memberIds = new ArrayList<>();
                    for (UserMeta meta : presenter.getManagers()) {
                        memberIds.add(StringUtils.toLong(meta.id));
                    }
                    ProjectMemberController controller = new ProjectMemberController(
                            totalMembers,
                            String.valueOf(projectId),
                            memberIds,
                            getString(R.string.project_member_rights2),
                            presenter.getPermission(),
                            false
                    );
                    // The status map comes from the shared ProjectDataStore's current project, not
                    // from the presenter.
                    controller.setMemberStatusMap(ProjectDataStore.getInstance().getProject().memberProjectStatus);
                    ProjectMembersActivity.runActivity(ProjectSettingActivity.this, controller);
                    PelvaraAgent.trackEvent("M00067");
                    break;
                case R.id.project_info_layout://查看项目信息
                    startActivity(ProjectActivity.getIntent(ProjectSettingActivity.this, Long.toString(projectId)));
                    break;
                case R.id.project_custom_layout://自定义项目信息
                    ProjectCustomerInfoActivity.startAction(ProjectSettingActivity.this, projectId, presenter.getPermission(), null, false);
                    break;
                case R.id.project_approval_layout://修改项目审批模板
                    ProjectInvokeHelper.openProjectApproval(ProjectSettingActivity.this, String.valueOf(projectId));
                    break;
                case R.id.project_copy_layout://复制项目
                    // roleRange falls back to 0 while the presenter has no project loaded.
                    ProjectCopySelectActivity.startAction(ProjectSettingActivity.this, String.valueOf(projectId), presenter.getPermission(), presenter.getProject() == null ? 0 : presenter.getProject().roleRange);
                    break;
                case R.id.project_archive_layout://项目归档
                    // The archived state decides which action is offered. Without the matching
                    // permission, the tap does nothing.
                    if(!presenter.isArchived() && ProjectUtils.hasArchivePermission(presenter.getPermission())){//归档
                        showArchiveConfirmDialog(getString(R.string.archive_toast), getString(R.string.archive));
                    }else if(presenter.isArchived() && ProjectUtils.hasUnarchivePermission(presenter.getPermission())){//解档
                        showArchiveConfirmDialog(getString(R.string.restore_archive_toast), getString(R.string.restore));
                    }
                    break;
                case R.id.project_delete_layout://删除项目
                    new MaterialDialog.Builder(ProjectSettingActivity.this)
                            .content(getString(R.string.project_delete_toast))
                            .positiveText(getString(R.string.delete))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    presenter.deleteProject(projectId);
                                }
                            }).build()
                            .show();
                    break;
            }
        }
    };

    /**
     * Asks the user to confirm before archiving or restoring; content and action only set the
     * dialog's wording.
     */
    private void showArchiveConfirmDialog(String content, final String action){
        new MaterialDialog.Builder(ProjectSettingActivity.this)
                .content(content)
                .positiveText((action))
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // State and permission are read again when the button is tapped, so the
                        // call matches the presenter's state at that moment. If neither branch
                        // holds, the tap does nothing.
                        if (!presenter.isArchived() && ProjectUtils.hasArchivePermission(presenter.getPermission())) {//归档
                            presenter.archiveProject(projectId);
                        } else if (presenter.isArchived() && ProjectUtils.hasUnarchivePermission(presenter.getPermission())) {//解档
                            presenter.restoreProject(projectId);
                        }
                    }
                }).build()
                .show();
    }

    private MemberAdapter.OnClickUserImgListener userImgClickListener = new MemberAdapter.OnClickUserImgListener() {
        @Override
        public void onUserClick(UserMeta member) {
            // Member taps are ignored until the presenter has a project.
            if (presenter.getProject() != null) {
                ArrayList<Long> memberIds = new ArrayList<>();
                for (UserMeta meta : presenter.getManagers()) {
                    memberIds.add(StringUtils.toLong(meta.id));
                }
                // Unlike the list screen, this controller gets no roster and no title, only the
                // project id, the manager ids and the permission.
                ProjectMemberController controller = new ProjectMemberController(String.valueOf(projectId),
                        memberIds, presenter.getPermission(), false);
                controller.setMemberStatusMap(ProjectDataStore.getInstance().getProject().memberProjectStatus);
                ProjectMemberDetailActivity.runActivity(ProjectSettingActivity.this, member, controller);
            }
        }

        @Override
        public void onAddClick() {
            ArrayList<UserMeta> totalMembers = new ArrayList<>();
            CollectionUtils.addAllNonNull(totalMembers, presenter.getManagers());
            CollectionUtils.addAllNonNull(totalMembers, presenter.getMembers());
            ArrayList<Long> memberIds = new ArrayList<>();
            for (UserMeta meta : presenter.getManagers()) {
                memberIds.add(StringUtils.toLong(meta.id));
            }
            ProjectMemberController controller = new ProjectMemberController(totalMembers,
                    String.valueOf(projectId),
                    memberIds,
                    "添加成员",
                    presenter.getPermission(),
                    false
            );
            ProjectAddMemberActivity.runActivity(ProjectSettingActivity.this, controller);
        }
    };

    public static void startAction(Context context, long projectId) {
        Intent intent = new Intent(context, ProjectSettingActivity.class);
        // Stored as a long; onCreate reads it back with getLongExtra under the same key.
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project_setting_layout);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle(R.string.project_setting);

        projectId = getIntent().getLongExtra("projectId", 0);
        // A deep link can put the id in as a String under the same key. getLongExtra then returns
        // its default of 0, so the string is parsed instead. For example, "123" becomes 123.
        if (projectId == 0 && getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String id = getIntent().getStringExtra("projectId");
            if (!TextUtils.isEmpty(id)) {
                projectId = StringUtils.toLong(id);
            }
        }
        // The presenter must exist before any listener can fire, because every handler calls it.
        presenter = new ProjectSettingPresenter(this, new ProjectDataSourceImpl(projectId));

        bindClickListeners();

        // The adapter shares the members list, so later notifyDataSetChanged calls show whatever
        // initMemberData put into it.
        memberAdapter = new MemberAdapter(this, members);
        memberAdapter.setOnClickUserImgListener(userImgClickListener);
        memberGridView.setAdapter(memberAdapter);
        // With the test_project extra set, nothing is loaded here and the screen keeps its empty
        // layout.
        if (!getIntent().getBooleanExtra("test_project", false)) {
            presenter.setProjectId(projectId);
        }
    }

    private void bindClickListeners() {
        projectMemberLayout.setOnClickListener(itemClickListener);
        projectCustomLayout.setOnClickListener(itemClickListener);
        projectApprovalLayout.setOnClickListener(itemClickListener);
        projectCopyLayout.setOnClickListener(itemClickListener);
        projectArchiveLayout.setOnClickListener(itemClickListener);
        projectDeleteLayout.setOnClickListener(itemClickListener);
        // The info row has no bound field, so it is looked up by id on the spot.
        findViewById(R.id.project_info_layout).setOnClickListener(itemClickListener);
    }

    /**
     * 通过权限值显示相应按钮
     */
    @Override
    public void initViewByUserPermission(String type, long permission) {
        // When type is "4", the unarchive permission decides whether the row is visible; otherwise
        // the archive permission decides.
        boolean archiveVisible = "4".equals(type) ? ProjectUtils.hasUnarchivePermission(permission) : ProjectUtils.hasArchivePermission(permission);
        projectArchiveLayout.setVisibility(archiveVisible ? View.VISIBLE : View.GONE);
        if (archiveVisible) {
            // This runs only when the row is visible. If type is not "4", the archive permission
            // must already hold and the label reads archive; if type is "4", it reads unarchive.
            archiveTxt.setText(getString(!"4".equals(type) && ProjectUtils.hasArchivePermission(permission) ? R.string.project_archive : R.string.project_unarchive));
        }
        projectCopyLayout.setVisibility(View.VISIBLE);//永远显示
        projectDeleteLayout.setVisibility(ProjectUtils.hasDeleteProjectPermission(permission) ? View.VISIBLE : View.GONE);
        projectApprovalLayout.setVisibility(ProjectUtils.hasWatchApprovalPermission(permission) ? View.VISIBLE : View.GONE);
        projectCustomLayout.setVisibility(ProjectUtils.hasWatchCustomerPermission(permission) ? View.VISIBLE : View.GONE);
    }

    //初始化数据
    @Override
    public void initMemberData(long permission, List<UserMeta> memberList) {
        // The count shows the full list size, before any trimming. With 15 members the header says
        // 15, while the grid shows at most 10 cells.
        project_member_count.setText(getString(R.string.project_all_member, memberList.size()));
        members.clear();
        //可添加时最多显示9个成员加添加按钮,否则最多显示10个
        boolean showAddBtn = ProjectUtils.hasAddMemberPermission(permission);
        if (showAddBtn) {
            // With add permission, 12 members are cut to 9 and the add entry makes the tenth cell.
            // Without it, 12 are cut to 10 and no add entry follows.
            if (memberList.size() > 9) memberList = memberList.subList(0, 9);
        } else {
            if (memberList.size() > 10) memberList = memberList.subList(0, 10);
        }
        if (showAddBtn) {
            UserMeta addMeta = new UserMeta();
            // A placeholder with id "-1" is appended as the last item to fill the add-button slot.
            addMeta.id = "-1";
            memberList.add(addMeta);
        }
        members.addAll(memberList);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread, so views and finish
     * can be touched directly.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) return;
        // Events for any other project are dropped.
        if (event.projectId != projectId) return;
        // Type 2 closes the screen; types 6 and 8 reload through setProjectId.
        if (event.type == 2) {
            finish();
        } else if (event.type == 6) {
            presenter.setProjectId(projectId);
        } else if (event.type == 7) {
            // For type 7, the event's memberId is compared with the signed-in account. If they
            // match, a project-deleted event for this project is posted to other subscribers
            // before the screen closes; otherwise the data is reloaded.
            if (Account.getInstance().isCurrentUserId(String.valueOf(event.memberId))) {//退出项目
                EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(projectId));
                finish();
            } else {//其他人退出项目
                presenter.setProjectId(projectId);
            }
        } else if (event.type == 8) {
            presenter.setProjectId(projectId);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.start();
        // Ends the registration made in onCreate, so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void startArchivePage(long projectId, String projectTitle) {
        // The same project id is passed as both id arguments, along with the mode value 2.
        CopyProjectActivity.startAction(this, String.valueOf(projectId), String.valueOf(projectId), projectTitle, 2);
    }

    @Override
    public void setPresenter(ProjectSettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }
}

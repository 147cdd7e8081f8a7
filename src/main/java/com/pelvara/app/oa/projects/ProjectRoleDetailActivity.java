/*
 * Shows one project role's permissions as seven groups of checkboxes: task boards, tasks, members,
 * net disk, statistics, calendar and project settings. onCreate binds the views, picks the
 * permission bits and fills every group from them. Each builder turns ProjectUtils checks into
 * label/state pairs, and fillLayout renders one checkbox per pair.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProjectRoleDetailActivity extends BaseActivity {

    /**
     * Permission bits that every builder reads; it must be set before populateLayouts runs.
     */
    private long permission;
    private String modelName;

    @BindView(R.id.taskBoardLayout)
    AutoLinearLayout taskBoardLayout;

    @BindView(R.id.taskLayout)
    AutoLinearLayout taskLayout;

    @BindView(R.id.memberLayout)
    AutoLinearLayout memberLayout;

    @BindView(R.id.netdiskLayout)
    AutoLinearLayout netdiskLayout;

    @BindView(R.id.statisLayout)
    AutoLinearLayout statisLayout;

    @BindView(R.id.calendarLayout)
    AutoLinearLayout calendarLayout;

    @BindView(R.id.projectSettingLayout)
    AutoLinearLayout projectSettingLayout;

    public static void startAction(Context context, String roleId, long permission, String modelName) {
        Intent intent = new Intent(context, ProjectRoleDetailActivity.class);
        intent.putExtra("id", roleId);
        intent.putExtra("permission", permission);
        intent.putExtra("modelName", modelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_role_detail_layout);
        // Runs after setContentView, since binding looks the seven layouts up in the inflated view
        // tree.
        ButterKnife.bind(this);
        initToolbar();

        String id = getIntent().getStringExtra("id");
        modelName = getIntent().getStringExtra("modelName");
        if (!TextUtils.isEmpty(modelName)) {
            this.setTitle(modelName);
        } else {
            this.setTitle("项目成员角色权限");
        }
        // Role ids "-1" and "-2" use the current user's permission on the project held by
        // ProjectDataStore; any other id uses the launch extra, which defaults to 0 when missing.
        if (TextUtils.equals(id, "-1")||TextUtils.equals(id, "-2")) {
            permission = ProjectDataStore.getInstance().getProject().userPermission;
        } else {
            permission = getIntent().getLongExtra("permission", 0L);
        }
        populateLayouts();
    }

    private void populateLayouts() {
        //任务板
        fillLayout(buildTaskBoardItems(), taskBoardLayout);

        //任务
        fillLayout(buildTaskItems(), taskLayout);

        //成员列表
        fillLayout(buildMemberItems(), memberLayout);

        //网盘
        fillLayout(buildNetdiskItems(ProjectUtils.hasWatchOnlineDiskPermission(permission)), netdiskLayout);

        //报表
        fillLayout(buildViewOnlyItems(ProjectUtils.hasWatchStatPermission(permission)), statisLayout);

        //日程
        fillLayout(buildViewOnlyItems(ProjectUtils.hasWatchCalendarPermission(permission)), calendarLayout);

        //项目设置
        fillLayout(buildSettingItems(), projectSettingLayout);
    }

    private void fillLayout(List<BoxItem> items, AutoLinearLayout layout) {
        // Clearing first lets the layout be refilled without keeping old checkboxes.
        layout.removeAllViews();
        for (BoxItem item : items) {
            // Each checkbox gets fresh wrap-content params with a 20 dp right margin; these
            // replace the root params, which inflating with a null parent drops.
            ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.rightMargin = Utils.dpToPx(20.0F);
            layout.addView(createCheckBox(item), param);
        }
    }

    /**
     * Only the checked state and label come from the item; everything else comes from the checkbox
     * layout.
     */
    private View createCheckBox(BoxItem item) {
        CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.project_role_detail_checkbox, null, false);
        if (checkBox != null) {
            checkBox.setChecked(item.checked);
            checkBox.setText(item.label);
        }
        return checkBox;
    }

    private List<BoxItem> buildTaskBoardItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.hasCreateTaskboardPermission(permission), "新建"));
        items.add(new BoxItem(ProjectUtils.hasEditTaskboardPermission(permission), "编辑"));
        items.add(new BoxItem(ProjectUtils.hasWatchTaskboardPermission(permission), "查看"));
        items.add(new BoxItem(ProjectUtils.hasMoveTaskboardPermission(permission), "任务板移动"));
        items.add(new BoxItem(ProjectUtils.hasMoveTaskPermission(permission), "任务移动"));
        items.add(new BoxItem(ProjectUtils.hasDeleteTaskboardPermission(permission), "删除"));
        return items;
    }

    private List<BoxItem> buildTaskItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.hasCreateTaskPermission(permission), "新建"));
        items.add(new BoxItem(ProjectUtils.hasEditTaskboardPermission(permission), "编辑"));
        items.add(new BoxItem(ProjectUtils.hasWatchTaskPermission(permission), "查看"));
        return items;
    }

    private List<BoxItem> buildMemberItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.hasAddMemberPermission(permission), "添加成员"));
        items.add(new BoxItem(ProjectUtils.hasSetMemberPermission(permission), "成员设置"));
        items.add(new BoxItem(ProjectUtils.hasRemoveMemberPermission(permission), "移除成员"));
        return items;
    }

    private List<BoxItem> buildSettingItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.hasEditProjectInfoPermission(permission), "编辑项目资料"));
        items.add(new BoxItem(ProjectUtils.hasAddCustomerPermission(permission), "添加客户"));
        items.add(new BoxItem(ProjectUtils.hasWatchCustomerPermission(permission), "查看客户"));
        items.add(new BoxItem(ProjectUtils.hasDeleteCustomerPermission(permission), "解除客户"));
        items.add(new BoxItem(ProjectUtils.hasArchivePermission(permission), "归档项目"));
        items.add(new BoxItem(ProjectUtils.hasUnarchivePermission(permission), "恢复项目"));
        items.add(new BoxItem(ProjectUtils.hasDeleteProjectPermission(permission), "删除项目"));
        return items;
    }

    /**
     * Statistics and calendar share this builder, so each shows a single checkbox driven by the
     * flag passed in.
     */
    private List<BoxItem> buildViewOnlyItems(boolean view) {
        List<BoxItem> items = new ArrayList<BoxItem>();
        BoxItem item1 = new BoxItem(view, "查看");
        items.add(item1);
        return items;
    }

    /**
     * The first box uses the flag passed in; the other two are read from permission here.
     */
    private List<BoxItem> buildNetdiskItems(boolean view) {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(view, "查看"));
        items.add(new BoxItem(ProjectUtils.hasCreateRootFolderPermission(permission), "新建根目录文件夹"));
        items.add(new BoxItem(ProjectUtils.hasChangeFolderPermission(permission), "移交权限"));
        return items;
    }

    /**
     * One checkbox: whether it starts checked and the text it shows.
     */
    private static class BoxItem {
        public boolean checked;
        public String label;

        public BoxItem(boolean checked, String label) {
            this.checked = checked;
            this.label = label;
        }
    }
}
